/*
 * Tests NumberPuzzle without any Gdx setup: check results on stacks set by hand, folding with
 * apply, reset, and that a new puzzle's stored operations solve it for 2 to 6 numbers.
 */
package com.fenvelin.mathmachine;

import com.fenvelin.mathmachine.NumberPuzzle.CheckResult;
import com.fenvelin.mathmachine.NumberPuzzle.Operation;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NumberPuzzleTest {
    /**
     * The last argument is the top of the stack.
     */
    private static int check(NumberPuzzle puzzle, Operation op, Integer... stack) {
        puzzle.stack = new ArrayList<>(Arrays.asList(stack));
        return puzzle.check(op);
    }

    @Test
    public void checkTakesTheTopOfTheStackFirstAndKeepsResultsWithinRange() {
        NumberPuzzle puzzle = new NumberPuzzle(2);
        // The top is the left operand, so 7 + 3, 7 - 3 and 9 / 3 are valid, while 7 / 3 leaves a
        // remainder and 7 / 0 divides by zero.
        assertEquals(CheckResult.VALID, check(puzzle, Operation.ADD, 3, 7));
        assertEquals(CheckResult.VALID, check(puzzle, Operation.SUBTRACT, 3, 7));
        assertEquals(CheckResult.VALID, check(puzzle, Operation.DIVIDE, 3, 9));
        assertEquals(CheckResult.NOT_INTEGER, check(puzzle, Operation.DIVIDE, 3, 7));
        assertEquals(CheckResult.DIVIDE_BY_ZERO, check(puzzle, Operation.DIVIDE, 0, 7));
        // 3 - 7 = -4 is below the range and 10 * 10 = 100 above it, while 11 * 9 = 99 still fits.
        assertEquals(CheckResult.TOO_LOW, check(puzzle, Operation.SUBTRACT, 7, 3));
        assertEquals(CheckResult.TOO_HIGH, check(puzzle, Operation.MULTIPLY, 10, 10));
        assertEquals(CheckResult.VALID, check(puzzle, Operation.MULTIPLY, 9, 11));
        // A single number cannot be folded.
        assertEquals(CheckResult.TOO_FEW, check(puzzle, Operation.ADD, 5));
    }

    @Test
    public void applyFoldsTheTopTwoAndResetRestoresTheStart() {
        NumberPuzzle puzzle = new NumberPuzzle(3);
        puzzle.stack = new ArrayList<>(Arrays.asList(2, 3, 7));
        puzzle.apply(Operation.SUBTRACT);
        // 7 - 3 = 4 replaces the top two; multiplying then gives 4 * 2 = 8, one value left, which
        // counts as solved.
        assertEquals(Arrays.asList(2, 4), puzzle.stack);
        assertEquals(Arrays.asList(Operation.SUBTRACT), puzzle.usedOperations);
        assertTrue(puzzle.canUndo());
        assertFalse(puzzle.isSolved());
        puzzle.apply(Operation.MULTIPLY);
        assertTrue(puzzle.isSolved());
        assertEquals(8, puzzle.valueAt(0));

        puzzle.reset();
        // Reset clears the used operations and brings back the 3 starting numbers.
        assertFalse(puzzle.canUndo());
        assertEquals(3, puzzle.size());
    }

    @Test
    public void theStoredSolutionReachesTheAnswer() {
        for (int numbers = 2; numbers <= 6; numbers++) {
            NumberPuzzle puzzle = new NumberPuzzle(numbers);
            // n numbers need n - 1 folds to reach one value.
            assertEquals(numbers - 1, puzzle.operations.size());
            for (Operation op : puzzle.operations) {
                assertEquals(CheckResult.VALID, puzzle.check(op));
                puzzle.apply(op);
            }
            assertTrue(puzzle.isSolved());
            assertEquals(puzzle.answer, puzzle.valueAt(0));
        }
    }
}
