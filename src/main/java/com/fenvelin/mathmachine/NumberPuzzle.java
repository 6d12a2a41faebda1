/*
 * Generates and plays a stack puzzle in which numbers from 1 to 10 are combined two at a time
 * until a single value remains. Each operation replaces the top two entries with one result.
 * Generation plays a random valid sequence to find that final value, records the sequence, then
 * restores the starting numbers for the player. check vets an operation against the range 0 to 99
 * and exact division, apply performs and logs it, and reset rewinds to the start.
 */
package com.fenvelin.mathmachine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class NumberPuzzle {
    int answer;
    List<Integer> stack;
    List<Operation> operations;
    List<Operation> usedOperations;
    private List<Integer> initialStack;
    private final Random random = new Random();
    private final int minValue = 0;
    private final int maxValue = 99;

    public NumberPuzzle(int numbers) {
        // This retries until some random sequence of operations reduces the numbers to one value.
        // numbers must be at least 1, since new ArrayList<>(numbers - 1) throws on -1.
        while (!this.generate(numbers)) {
        }

    }

    private boolean generate(int numbers) {
        this.initialStack = new ArrayList<>(numbers);
        this.operations = new ArrayList<>(numbers - 1);
        this.usedOperations = new ArrayList<>(numbers - 1);

        for(int i = 0; i < numbers; ++i) {
            int number = 1 + this.random.nextInt(10);
            this.initialStack.add(number);
        }

        this.reset();

        // Each pass tries the operations in random order and applies the first valid one. If all
        // four are rejected, the attempt fails and the constructor starts over with new numbers:
        // with 50 on top of 60, the sum and product exceed 99, the difference is negative and the
        // division is not exact.
        while(this.stack.size() > 1) {
            List<Operation> shuffled = Arrays.asList(Operation.values());
            Collections.shuffle(shuffled);

            boolean validOperationFound = false;

            for (Operation op : shuffled) {
                if (this.check(op) == CheckResult.VALID) {
                    this.apply(op);
                    validOperationFound = true;
                    break;
                }
            }

            if (!validOperationFound) {
                return false;
            }
        }

        this.answer = this.stack.get(0);
        // The solution is copied before reset clears usedOperations.
        this.operations = new ArrayList<>(this.usedOperations);
        this.reset();
        return true;
    }

    private int compute(Operation op) {
        // a is the top of the stack and b the entry below it, so with 3 under 7 SUBTRACT gives 4,
        // and DIVIDE would need 3 to divide 7 exactly.
        int a = this.stack.get(this.stack.size() - 1);
        int b = this.stack.get(this.stack.size() - 2);
        switch(op) {
            case ADD:
                return a + b;
            case SUBTRACT:
                return a - b;
            case MULTIPLY:
                return a * b;
            case DIVIDE:
                return a / b;
            default:
                return 0;
        }
    }

    public final int size() {
        return this.stack.size();
    }

    public final int valueAt(int index) {
        return this.stack.get(index);
    }

    public final int check(Operation op) {
        // Fewer than two entries leaves nothing to combine; otherwise the result must be whole and
        // lie between 0 and 99 inclusive.
        if (this.stack.size() >= 2) {
            switch(op) {
                // DIVIDE must be checked for a zero divisor and exact division
                // before compute() divides.
                case DIVIDE:
                    int a = this.stack.get(this.stack.size() - 1);
                    int b = this.stack.get(this.stack.size() - 2);
                    if (b == 0) {
                        return CheckResult.DIVIDE_BY_ZERO;
                    }

                    if (a % b != 0) {
                        return CheckResult.NOT_INTEGER;
                    }
                    break;
                default:
                    break;
            }

            int result = this.compute(op);
            if (result < minValue) {
                return CheckResult.TOO_LOW;
            } else if (result > maxValue) {
                return CheckResult.TOO_HIGH;
            } else {
                return CheckResult.VALID;
            }
        } else {
            return CheckResult.TOO_FEW;
        }
    }

    public final void apply(Operation op) {
        // The assert only runs when assertions are enabled, so callers are expected to have
        // checked first.
        assert this.check(op) == CheckResult.VALID;
        int result = this.compute(op);
        // Removing the last index twice drops the top two entries before the result is pushed.
        this.stack.remove(this.stack.size() - 1);
        this.stack.remove(this.stack.size() - 1);
        this.stack.add(result);
        this.usedOperations.add(op);
    }

    public final boolean canUndo() {
        return !this.usedOperations.isEmpty();
    }

    public final void reset() {
        this.stack = new ArrayList<>(this.initialStack);
        this.usedOperations.clear();
    }

    public final boolean isSolved() {
        return this.stack.size() <= 1;
    }

    public enum Operation {
        ADD("add"),
        SUBTRACT("sub"),
        MULTIPLY("mul"),
        DIVIDE("div");

        final String symbol;

        Operation(String symbol) {
            this.symbol = symbol;
        }
    }

    public static final class CheckResult {
        public static final int VALID = 1;
        public static final int TOO_FEW = 2;
        public static final int TOO_HIGH = 3;
        public static final int TOO_LOW = 4;
        public static final int NOT_INTEGER = 5;
        public static final int DIVIDE_BY_ZERO = 6;
        /**
         * getValues hands out a copy so callers cannot change this array.
         */
        private static final int[] VALUES = new int[]{1, 2, 3, 4, 5, 6};

        public static int[] getValues() {
            return VALUES.clone();
        }

        protected CheckResult() {
        }
    }
}
