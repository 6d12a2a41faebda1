/*
 * Runs one level of the number puzzle. The puzzle's current numbers are shown as a vertical column
 * of tiles, with a target tile below them and a sliding panel of operator buttons that apply
 * operations to a NumberPuzzle. Every change to the puzzle goes through updateState, which matches
 * the shown tiles to the puzzle's values, moves the panel beside the top tile and switches the
 * undo and tutorial controls. When a puzzle is solved, updateState scores it and schedules the
 * next round. In challenge levels, render runs a countdown that each win extends; when it reaches
 * zero, the panel is locked and the screen returns to the menu.
 */
package com.fenvelin.mathmachine;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.fenvelin.mathmachine.NumberPuzzle.Operation;

import static com.fenvelin.mathmachine.NumberPuzzle.CheckResult.*;

public final class GameScreen extends BaseScreen {
    /**
     * Chosen difficulty. It supplies the value count for each new puzzle, the medal texture name,
     * whether the countdown runs, and the next level used for unlock checks.
     */
    final MathMachineGame.Difficulty level;

    // State.
    NumberPuzzle machine;
    /**
     * Wins in this session. A win in tutorial mode takes one point away instead of adding one,
     * with zero as the floor.
     */
    private int score;
    /**
     * Seconds remaining. It is only counted down in challenge levels and grows by 30 per
     * non-tutorial win; 120 and 30 are also the numbers passed into the challenge tutorial text.
     */
    private float timeLeft = 120;
    /**
     * Cleared by the callback of the challenge tutorial dialog, so the timer starts only after
     * that dialog is dismissed.
     */
    private boolean challengePending = false; // Countdown stopped while showing challenge tutorial
    /**
     * Set only while the back-to-menu dialog is open; the tutorial button checks it so its
     * confirmation is not stacked over that dialog.
     */
    private boolean dialogShowing = false;

    // Display.
    private final WidgetGroup panel;
    private final Label messageLabel;
    private final Button undoButton;
    private final Button tutorialButton;
    /**
     * Bobbing hint that updateState places over the operator expected next while tutorial mode is
     * on.
     */
    private final Image pointer;
    private final Image medal;
    private final Label scoreLabel;
    /**
     * Created only in challenge levels and null otherwise; render and the win branch touch it only
     * when level.challenge is set.
     */
    private Image timeIcon;
    private Label timeLabel;
    /**
     * Always created, but filled and added to the stage only when a next level exists.
     */
    private final Table unlockedTable;

    /**
     * Tile showing the puzzle's answer, replaced each time updateState runs with animate set.
     */
    private Actor targetActor;
    private final WidgetGroup tileRow = new WidgetGroup();
    /**
     * Kept parallel to the puzzle: tiles.get(i) shows machine.valueAt(i) and stores that value as
     * its user object. A tile dropped from this list can stay a child of tileRow while it shrinks.
     */
    private final List<Actor> tiles = new ArrayList<>();
    private final Map<Operation, Button> operatorButtons = new HashMap<>();

    /**
     * Guided mode. It starts on until the tutorial has been seen, is turned off by a win in
     * tutorial mode, and can be turned back on through the tutorial button.
     */
    boolean tutorialActive;

    public GameScreen(final MathMachineGame game, final MathMachineGame.Difficulty level) {
        super(game);

        this.level = level;
        this.tutorialActive = !game.settings.data.tutorialSeen;

        // Top bar.
        {
            Table root = new Table(game.skin);
            root.setFillParent(true);
            root.top().left();
            stage.addActor(root);

            Button backButton = game.createButton("menu");
            backButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent ev, Actor a) {
                    showBackDialog();
                }
            });
            // The only top-bar control. It opens the same confirmation as the device back key.
            root.add(backButton).size(300, 150).align(Align.left).pad(35);
        }

        // Operators panel.
        {
            panel = new WidgetGroup();
            panel.setSize(800, 380);
            // The panel starts below the screen, so the first updateState slides it up into place
            // with its moveTo action.
            panel.setPosition(250, -380);

            // Panel background image.
            {
                Image background = new Image(game.getTexture("operators_bg"));
                background.setFillParent(true);
                panel.addActor(background);
            }

            // Operator buttons.
            int i = 0;
            // Buttons are laid left to right, 150 px apart from x = 190, and each keeps its
            // Operation as its user object.
            for (Operation operator : Operation.values()) {
                Button button = createButton(operator.symbol + "_out", operator.symbol + "_in");
                button.setUserObject(operator);
                button.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent ev, Actor a) {
                        // Once time has run out, taps are ignored even in a frame where render has
                        // not yet made the panel untouchable.
                        if (timeLeft <= 0) return;

                        // check is asked before apply, so only a VALID result changes the puzzle;
                        // every other result shows a translated error and plays the error sound.
                        switch (machine.check(operator)) {
                            case VALID:
                                machine.apply(operator);
                                updateState(false);
                                // When this operation solves the puzzle, updateState has already
                                // shown the win or lose face, so the newest value is shown only
                                // while the puzzle is unsolved.
                                if (!machine.isSolved()) {
                                    showMessage(String.valueOf(machine.valueAt(machine.size() - 1)));
                                    game.playSound("operation_success");
                                }
                                break;
                            case DIVIDE_BY_ZERO:
                                showMessage(game.translate("divide_by_zero"));
                                game.playSound("error");
                                break;
                            case NOT_INTEGER:
                                showMessage(game.translate("result_not_integer"));
                                game.playSound("error");
                                break;
                            case TOO_HIGH:
                                showMessage(game.translate("result_too_big"));
                                game.playSound("error");
                                break;
                            case TOO_LOW:
                                showMessage(game.translate("result_too_small"));
                                game.playSound("error");
                                break;
                        }
                    }
                });
                button.setPosition(190 + 150 * i, 40);
                button.setSize(150, 150);
                panel.addActor(button);
                operatorButtons.put(operator, button);
                ++i;
            }

            messageLabel = new Label("", game.skin, "medium", "black");
            messageLabel.setAlignment(Align.center);
            messageLabel.setSize(450, 150);
            // Sits to the right of the 150 px slot at x = 190 that the undo and tutorial buttons
            // share.
            messageLabel.setPosition(350, 190);
            messageLabel.setTouchable(Touchable.disabled);
            panel.addActor(messageLabel);

            // Undo button.
            undoButton = createButton("undo_out", "undo_in");
            // Shares its slot with the tutorial button. Undo is shown only when canUndo is true
            // and the tutorial button only when it is false, so at most one is visible.
            undoButton.setVisible(false);
            undoButton.setPosition(190, 190);
            undoButton.setSize(150, 150);
            undoButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent ev, Actor a) {
                    game.playSound("undo");

                    // Undo the last operation by replaying all operations but the last one.
                    if (machine.usedOperations.size() > 0) {
                        // Undo replays every used operation except the last onto a reset puzzle.
                        // The list is copied first so the replay walks a snapshot that reset and
                        // apply cannot change. For example, used operations [+, ×, −] become
                        // reset, then + and ×.
                        List<Operation> remaining = new ArrayList<>(machine.usedOperations);
                        remaining.remove(remaining.size() - 1);
                        machine.reset();
                        for (Operation operation : remaining) {
                            machine.apply(operation);
                        }
                    }
                    updateState(false);
                    showMessage(String.valueOf(machine.valueAt(machine.size() - 1)));
                }
            });
            panel.addActor(undoButton);

            // Tutorial button / turn on tutorial mode.
            tutorialButton = createButton("tut_out", "tut_in");
            tutorialButton.setVisible(false);
            tutorialButton.setPosition(190, 190);
            tutorialButton.setSize(150, 150);
            tutorialButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent ev, Actor a) {
                    game.playSound("button");
                    // No confirmation is offered while the back dialog is open.
                    if (!dialogShowing) {
                        Dialog dialog = new Dialog("", game.skin, "dialog") {
                            @Override
                            protected void result(Object object) {
                                // Only "yes" turns the guide on. updateState(false) then disables
                                // the other operators and places the pointer without creating a
                                // new target.
                                if (object == Boolean.TRUE) {
                                    game.playSound("tutorial");
                                    tutorialActive = true;
                                    updateState(false);
                                }
                            }
                        };

                        dialog.pad(32.399998f);

                        Label label = new Label(game.translate("confirm_tutorial"), game.skin, "medium", "white");
                        label.setAlignment(Align.center);
                        dialog.getContentTable().add(label).padBottom(32.399998f);

                        dialog.button(game.createButton("yes"), Boolean.TRUE)
                              .button(game.createButton("no"), Boolean.FALSE)
                              .key(Keys.BACK, Boolean.FALSE)
                              .key(Keys.ESCAPE, Boolean.FALSE)
                              .show(stage);
                    }
                }
            });
            panel.addActor(tutorialButton);

            // Pointer.
            pointer = new Image(game.getTexture("pointer"));
            pointer.setVisible(false);
            // Hangs below the panel and bobs 50 px down and back every half second; updateState
            // sets its x position.
            pointer.setY(-75);
            pointer.setSize(150, 150);
            pointer.addAction(Actions.forever(Actions.sequence(
                    Actions.moveBy(0, -50, 0.25f, Interpolation.sineOut),
                    Actions.moveBy(0, +50, 0.25f, Interpolation.sineIn))));
            pointer.setTouchable(Touchable.disabled);
            panel.addActor(pointer);

            stage.addActor(panel);
        }

        // Row for tiles.
        tileRow.setPosition(35, 450);
        // Tiles stack upward from here, 200 px per index, to the left of the panel.
        stage.addActor(tileRow);

        // Score.
        {
            Table scoreTable = new Table(game.skin);
            scoreTable.left();

            // Symbol.
            medal = new Image(game.getTexture("score_" + level.label));
            // The origin is the centre of the 150 px image, so the endless 8-second spin and the
            // extra spins on a win turn the medal in place.
            medal.setOrigin(75, 75);
            medal.addAction(Actions.forever(Actions.rotateBy(-360, 8, Interpolation.linear)));
            scoreTable.add(medal).size(150);

            scoreLabel = new Label("0", game.skin, "huge", "black");
            scoreLabel.setAlignment(Align.left, Align.center);
            scoreTable.add(scoreLabel).size(300, 150).pad(35);

            scoreTable.setPosition(68, 35);
            // 540 px wide, which is the 36 + 450 + 54 written out.
            scoreTable.setSize(36 + 450 + 54, 150);
            stage.addActor(scoreTable);
        }

        // Countdown for challenge mode.
        if (level.challenge) {
            Table timeTable = new Table(game.skin);
            timeTable.left();

            // Symbol.
            timeIcon = new Image(game.getTexture("time"));
            // Keeps the icon's aspect ratio at a height of 150, and centres the origin so the win
            // spin turns it in place.
            float aspect = timeIcon.getWidth() / timeIcon.getHeight();
            timeTable.add(timeIcon).size(aspect * 150, 150);
            timeIcon.setOrigin(aspect * 150 / 2, 75);

            timeLabel = new Label("", game.skin, "huge", "white");
            timeLabel.setAlignment(Align.left, Align.center);
            timeTable.add(timeLabel).size(300, 150).pad(35);

            // Same position and size as the unlock message, so in challenge levels the unlock
            // notice appears over the clock area.
            timeTable.setPosition(594, 35);
            timeTable.setSize(324, 150);
            stage.addActor(timeTable);
        }

        // Unlocked message table.
        unlockedTable = new Table(game.skin);
        // The last level has nothing to unlock, so the table stays empty and off the stage.
        if (level.next() != null) {
            // Transform is enabled so the scale actions played on unlock actually change how the
            // table is drawn.
            unlockedTable.setTransform(true);
            unlockedTable.center();

            // Lock icon.
            {
                Image image = new Image(game.getTexture("lock_open"));
                float aspect = image.getWidth() / image.getHeight();
                unlockedTable.add(image).size(aspect * 150, 150);
            }

            // Label.
            {
                String text = game.translate("level_unlocked", game.translate(level.next().label));
                Label label = new Label(text, game.skin, "medium", "white");
                label.setAlignment(Align.center);
                unlockedTable.add(label).pad(35);
                label = new Label(game.translate("go_to_menu_to_play"), game.skin, "small", "white");
                label.setAlignment(Align.center);
                // The hint row spans both columns, under the lock icon and the label.
                unlockedTable.row().colspan(2);
                unlockedTable.add(label).padBottom(35);
            }

            unlockedTable.setPosition(594, 35);
            unlockedTable.setSize(324, 150);
            // A centred origin makes the unlock pop scale out from the middle.
            unlockedTable.setOrigin(162, 75);
            unlockedTable.setVisible(false);
            stage.addActor(unlockedTable);
        }

        // Start game.
        machine = new NumberPuzzle(level.count);
        // The first call animates: it builds the tiles, creates the target and slides the panel
        // in.
        updateState(true);

        // First-time players get three chained dialogs here; the last three are shown after their
        // first round ends, in updateState.
        if (!game.settings.data.tutorialSeen) {
            showTutorialDialog(game.translate("tutorial1"), new Runnable() { @Override public void run() {
                showTutorialDialog(game.translate("tutorial2"), new Runnable() { @Override public void run() {
                    showTutorialDialog(game.translate("tutorial3"), null);
                }});
            }});
        }
        else if (level == MathMachineGame.Difficulty.CHALLENGE && !game.settings.data.challengeTutorialDone) {
            // Shown once, and only to players who have already seen the general tutorial. The
            // countdown is held until it is dismissed, and then the flag is saved.
            challengePending = true;
            showTutorialDialog(game.translate("tutorial_challenge", 120, 30), new Runnable() { @Override public void run() {
                challengePending = false;

                game.settings.data.challengeTutorialDone = true;
                game.settings.save();
            }});
        }
    }

    /**
     * Makes a tile consisting of a background and a number.
     * @param image the name of the background texture
     * @param value the number to display over the background
     * @param underline extra height added to the tile below the number
     * @return a newly created tile
     */
    private Actor createTile(int value, String image, int underline) {
        // Background.
        WidgetGroup group = new WidgetGroup();
        // The tile is 216 px wide. The label is shifted 14 px and right-aligned, and it is raised
        // by half the underline so the number is centred in the top 180 px. For the target tile,
        // with an underline of 180, the label spans 360 px, and its centre is 180 + 90 = 270.
        group.setSize(36 + 180, 180 + underline);
        Image background = new Image(game.getTexture(image));
        background.setFillParent(true);
        // Number text.
        Label label = new Label(Integer.toString(value), game.skin, "huge", "black");
        label.setFillParent(true);
        label.setX(14);
        label.setY(underline / 2);
        label.setAlignment(Align.right, Align.center);

        group.addActor(background);
        group.addActor(label);
        // Tiles ignore touch, so they never take input meant for the panel behind or beside them.
        group.setTouchable(Touchable.disabled);

        return group;
    }

    /**
     * Makes an image button with different textures for up and down states.
     * @param up the name of the texture when up
     * @param down the name of the texture when down
     * @return a newly created button
     */
    private Button createButton(String up, String down) {
        // The ImageButton shows the down texture while pressed and the up texture otherwise.
        TextureRegionDrawable imageUp = new TextureRegionDrawable(game.getTexture(up));
        TextureRegionDrawable imageDown = new TextureRegionDrawable(game.getTexture(down));
        return new ImageButton(imageUp, imageDown);
    }

    /**
     * Deletes the tile at the given index.
     * @param index the index of the tile to delete
     */
    private void removeTile(int index) {
        // Clearing first stops a grow that has not finished. The tile leaves the list at once but
        // stays a child of tileRow until a later updateState finds it idle.
        tiles.get(index).clearActions();
        tiles.get(index).addAction(Actions.scaleTo(1, 0, 0.25f, Interpolation.swingIn));
        tiles.remove(index);
    }

    /**
     * Adds a tile to the list at the given index.
     * @param index the index to insert the new list item in
     * @param value the number shown on the tile
     */
    private void addTile(int index, int value) {
        // Index 0 sits at the bottom. The new tile starts flattened and grows only after 0.25 s,
        // which is the length of the shrink of a tile being replaced at the same spot.
        Actor tile = createTile(value, "number_background", 0);
        tile.setPosition(0, 200 * index);
        tile.setUserObject(value);
        tile.addAction(Actions.sequence(Actions.scaleTo(1, 0), Actions.delay(0.25f),
                Actions.scaleTo(1, 1, 0.25f, Interpolation.swingOut)));
        tileRow.addActor(tile);
        tiles.add(index, tile);
    }

    /**
     * Acts only when the visibility actually changes, so repeated calls with the same value do not
     * restart a running fade.
     */
    private static void animateVisibility(Actor actor, boolean visible) {
        if (actor.isVisible() && !visible) {
            actor.clearActions(); // Avoid conflict between hiding/showing.
            actor.addAction(Actions.sequence(Actions.fadeOut(0.25f), Actions.visible(false)));
        } else if (!actor.isVisible() && visible) {
            actor.clearActions();
            actor.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.25f)));
        }
    }

    /**
     * Each call restarts the cycle: the text fades in, holds for 3 s and fades out, leaving its
     * text set but invisible.
     */
    private void showMessage(String text) {
        messageLabel.setText(text);
        messageLabel.clearActions(); // Avoid conflict between multiple messages.
        messageLabel.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.25f, Interpolation.fade),
                Actions.delay(3), Actions.fadeOut(0.25f, Interpolation.fade)));
    }

    /**
     * OK, back and escape all return TRUE, so the handler runs however the dialog is closed;
     * nesting handlers chains dialogs one after another.
     */
    private void showTutorialDialog(String text, final Runnable handler) {
        // Show OK dialog.
        Dialog dialog = new Dialog("", game.skin, "dialog") {
            @Override
            protected void result(Object object) {
                if (handler != null) handler.run();
            }
        };

        dialog.pad(32.399998f);

        Label label = new Label(text, game.skin, "medium", "white");
        label.setAlignment(Align.center);
        dialog.getContentTable().add(label).padBottom(32.399998f);

        dialog.button(game.createButton("okay"), Boolean.TRUE)
              .key(Keys.BACK, Boolean.TRUE)
              .key(Keys.ESCAPE, Boolean.TRUE)
              .show(stage)
        ;

        // Replaces the dialog's default show animation with a delayed fade and a vertical unfold.
        dialog.clearActions();
        dialog.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(0.2f),
                Actions.fadeIn(0.5f, Interpolation.fade)));
        dialog.addAction(Actions.sequence(Actions.scaleTo(1, 0), Actions.delay(0.2f),
                Actions.scaleTo(1, 1, 0.5f, Interpolation.pow3Out)));
    }

    /**
     * Updates the list view when tiles are removed or inserted. Only tiles
     * that aren't in the right place are removed and added.
     * @param animate should we do reveal animation for the target tile?
     */
    private void updateState(boolean animate) {
        // Bounds for comparing the shown tiles with the machine's values.
        int add = Math.max(tiles.size(), machine.size());
        // add is the longer and remove the shorter of the two lengths. For example, tiles [3,5,8]
        // against values [3,40]: index 0 is kept, index 1 is swapped for 40, and index 2 lies past
        // the puzzle, so it is removed.
        int remove = Math.min(tiles.size(), machine.size());

        for (int i = 0; i < add; ++i) {
            int replacement;
            if (i < remove) {
                // Keep the tile if it already shows the right value.
                replacement = machine.valueAt(i);
                // The user object is the Integer stored by addTile and is unboxed for the
                // comparison.
                if (replacement == (int) tiles.get(i).getUserObject()) continue;
                removeTile(i);
            } else if (i < machine.size()) {
                replacement = machine.valueAt(i);
            } else {
                removeTile(i);
                continue;
            }

            // Insert the tile for this value.
            addTile(i, replacement);
        }

        // Remember to finish any animations before removing.
        for (Iterator<Actor> iter = tileRow.getChildren().iterator(); iter.hasNext(); ) {
            // Detaches tiles that have left the list and whose shrink has finished; tiles still
            // animating are left for a later call.
            Actor actor = iter.next();
            if (actor.getActions().size == 0 && !tiles.contains(actor))
                iter.remove();
        }

        // Only a new puzzle passes true: the constructor and the round after a win.
        if (animate) {
            // Remove target tile.
            if (targetActor != null) {
                targetActor.clearActions();
                targetActor.addAction(Actions.sequence(
                        Actions.scaleTo(1, 0, 0.25f, Interpolation.swingIn),
                        Actions.removeActor()));
            }

            // Make a new target tile and add it at the bottom of the screen.
            targetActor = createTile(machine.answer, "target_background", 180);
            // setZIndex(0) puts the new target behind every other stage actor, including the one
            // shrinking away.
            targetActor.setPosition(35, 70);
            stage.addActor(targetActor);
            targetActor.setZIndex(0);

            targetActor.addAction(Actions.sequence(Actions.scaleTo(1, 0), Actions.delay(0.25f),
                    Actions.scaleTo(1, 1, 0.25f, Interpolation.swingOut)));
        }

        // The tutorial button is offered only at the start of a round, when nothing can be undone
        // and the guide is off.
        animateVisibility(tutorialButton, !machine.canUndo() && !tutorialActive);

        pointer.setVisible(tutorialActive && !machine.isSolved());

        if (!machine.isSolved()) {
            assert !machine.isSolved();
            // The operation expected next is the entry of machine.operations at the count of
            // operations used so far. In tutorial mode only its button stays touchable and the
            // pointer moves above it; otherwise all operators are enabled.
            Operation expected = machine.operations.get(machine.usedOperations.size());
            for (Map.Entry<Operation, Button> entry : operatorButtons.entrySet()) {
                // When in tutorial mode, disable invalid operations.
                boolean disable = tutorialActive && entry.getKey() != expected;
                entry.getValue().setTouchable(disable ? Touchable.disabled : Touchable.enabled);

                if (tutorialActive && entry.getKey() == expected) {
                    pointer.setX(entry.getValue().getX());
                }
            }
        }

        animateVisibility(undoButton, machine.canUndo() && !machine.isSolved() && !tutorialActive);
        // Clears any earlier message. Callers that need a message, such as the operator and undo
        // handlers, show it after this returns.
        messageLabel.setText("");
        panel.clearActions();
        // The panel follows the top of the tile column, rising 200 px per value; with three values
        // it moves to y = 650.
        panel.addAction(Actions.moveTo(250, 250 + 200 * (machine.size() - 1), 0.5f, Interpolation.swing));

        if (machine.isSolved()) {
            // A win means the first value on the stack equals the answer; any other solved state
            // plays the losing sound.
            final boolean win = machine.isSolved() && machine.stack.get(0).intValue() == machine.answer;
            game.playSound(win ? "win" : "lose");
            showMessage(win ? ":-)" : ":-(");
            if (win) {
                if (tutorialActive) {
                    // Remove point for playing the tutorial.
                    score = Math.max(0, score - 1);
                    // With a score of 0 the penalty leaves it at 0; the medal spins the opposite
                    // way from a scored win.
                    tutorialActive = false;
                    medal.addAction(Actions.rotateBy(+360, 2, Interpolation.sine));
                } else {
                    // Score.
                    boolean unlockedChange = level.next() != null && game.settings.isLocked(level.next());
                    ++score;
                    if (score > game.settings.getProgress(level)) {
                        game.settings.data.progress[level.ordinal()] = score;
                        game.settings.save();
                    }
                    unlockedChange = !(level.next() != null && game.settings.isLocked(level.next())) && unlockedChange;

                    // If the next level has changed state make an animation to tell the user.
                    if (unlockedChange) {
                        unlockedTable.clearActions();
                        unlockedTable.addAction(Actions.sequence(
                                Actions.alpha(0), Actions.visible(true), Actions.fadeIn(0.5f, Interpolation.fade),
                                Actions.delay(3), Actions.fadeOut(3, Interpolation.fade), Actions.visible(false)));
                        unlockedTable.addAction(Actions.sequence(Actions.scaleTo(0, 0),
                                Actions.scaleTo(1.4f, 1.4f, 0.2f, Interpolation.linear),
                                Actions.scaleTo(1, 1, 0.5f, Interpolation.pow2Out)));
                    }

                    // Make the medal spin.
                    medal.addAction(Actions.rotateBy(-360, 2, Interpolation.sine));

                    // Make the clock spin.
                    if (level.challenge) {
                        // Each scored challenge win adds 30 s, and the clock icon's rotation is
                        // reset so its spin starts from upright.
                        timeLeft += 30;
                        timeIcon.clearActions();
                        timeIcon.setRotation(0);
                        timeIcon.addAction(Actions.rotateBy(-360, 2, Interpolation.sine));
                    }
                }
            }

            // Update the score label.
            scoreLabel.setText(Integer.toString(score));

            // The 1.5 s delay lets the result be seen. While this action is pending, render counts
            // the stage as busy and keeps the panel locked. After a loss the same puzzle is reset
            // for another try; after a win a new puzzle is made with the target animation.
            stage.addAction(Actions.delay(1.5f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Reset or generate a new machine.
                    if (win) {
                        machine = new NumberPuzzle(level.count);
                    } else {
                        machine.reset();
                    }
                    updateState(win);

                    // Show tutorial messages on the second screen.
                    if (!game.settings.data.tutorialSeen) {
                        // The rest of the first-time tutorial runs after the first finished round,
                        // won or lost, and tutorialSeen is saved only when the last dialog closes.
                        showTutorialDialog(game.translate("tutorial4"), new Runnable() { @Override public void run() {
                            showTutorialDialog(game.translate("tutorial5"), new Runnable() { @Override public void run() {
                                showTutorialDialog(game.translate("tutorial6", 8), new Runnable() { @Override public void run() {

                                    game.settings.data.tutorialSeen = true;
                                    game.settings.save();
                                }});
                            }});
                        }});
                    }
                }
            })));
        }
    }

    /**
     * Returns false without doing anything when the dialog is already open, and true when it opens
     * one. Any result clears the flag, and only "yes" leaves for the menu. The prompt shows the
     * session score and the saved best for this level.
     */
    private boolean showBackDialog() {
        if (dialogShowing) {
            return false;
        }
        dialogShowing = true;

        Dialog dialog = new Dialog("", game.skin, "dialog") {
            @Override
            protected void result(Object object) {
                dialogShowing = false;
                if (object == Boolean.TRUE) {
                    game.transitionTo(new MenuScreen(game));
                }
            }
        };

        dialog.pad(32.399998f);

        Label label = new Label(game.translate("confirm_back_to_menu", score, game.settings.getProgress(level)), game.skin, "medium", "white");
        label.setAlignment(Align.center);
        dialog.getContentTable().add(label).padBottom(32.399998f);

        dialog.button(game.createButton("yes"), Boolean.TRUE)
                .button(game.createButton("no"), Boolean.FALSE)
                .key(Keys.BACK, Boolean.FALSE)
                .key(Keys.ESCAPE, Boolean.FALSE)
                .show(stage);

        return true;
    }

    @Override
    public boolean onBackPressed() {
        // The device back key leads to the same confirmation as the menu button.
        return showBackDialog();
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        boolean gameOver = false;

        if (level.challenge) {
            // Whole seconds are compared before and after this frame's decrement, so each sound
            // plays once per second boundary. For example, 5.02 s with a delta of 0.03 goes from 6
            // to 5 and plays the warning; reaching 0 plays the time-up sound.
            int lastSeconds = Math.max((int) Math.ceil(timeLeft), 0);

            // Pause while showing tutorial.
            if (!challengePending) {
                timeLeft -= delta;
            }
            int seconds = Math.max((int) Math.ceil(timeLeft), 0);

            // 95 seconds is shown as "1:35"; the text turns red for the last five seconds.
            timeLabel.setText(String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60));
            timeLabel.setColor(seconds < 6 ? Color.RED : Color.BLACK);

            if (lastSeconds > seconds) {
                if (seconds == 0) {
                    game.playSound("time_up");
                } else if (seconds < 6) {
                    game.playSound("time_warning");
                }
            }

            gameOver = timeLeft <= 0;
        }

        // The screen is busy while the panel slides or the stage has a pending action, such as the
        // round delay; the panel takes no input then or after the game ends.
        boolean waiting = panel.getActions().size > 0 || stage.getRoot().getActions().size > 0;
        panel.setTouchable(!waiting && !gameOver ? Touchable.enabled : Touchable.disabled);

        // The trailing 99 s delay keeps a stage action pending, so waiting stays true in later
        // frames and this branch does not queue the transition again.
        if (gameOver && !waiting) {
            showMessage(game.translate("time_up"));
            stage.addAction(Actions.sequence(Actions.delay(1.5f), Actions.run(
                    new Runnable() { @Override public void run() { game.transitionTo(new MenuScreen(game)); } }
                ), Actions.delay(99)));
        }
    }
}
