/*
 * Builds the main menu as a single full-screen table holding the title, one button per difficulty
 * and an options button. Locked difficulties get a disabled, greyed button showing a lock and the
 * previous level's progress toward 8. Unlocked ones show their own high score beside a spinning
 * score icon. Picking a difficulty transitions to a game screen for it, and Back either asks to
 * exit or closes the dialog already showing.
 */
package com.fenvelin.mathmachine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

public final class MenuScreen
        extends BaseScreen {
    /**
     * When set, render opens the options dialog on the next frame and clears the flag so it opens
     * only once.
     */
    private boolean showOptionsNext = false;

    public MenuScreen(final MathMachineGame game) {
        super(game);

        Table menu = new Table(game.skin);
        menu.top();
        menu.setFillParent(true);
        menu.defaults().space(38.399998F);
        this.stage.addActor(menu);

        menu.add(game.translate("mathmachine"), "huge", Color.WHITE).pad(64.799995F);
        menu.row();

        for (MathMachineGame.Difficulty d : MathMachineGame.Difficulty.values()) {
            Button button = game.createButton(d.label);
            button.addListener(new DifficultyListener(game, d));
            button.pad(43.2F);
            button.row();

            Table table;
            // A locked difficulty always has a predecessor, since isLocked is false when previous
            // is null, so d.previous() below is never null here.
            if (game.settings.isLocked(d)) {
                // A disabled button ignores clicks, so its difficulty listener does not start a
                // game.
                button.setDisabled(true);
                button.setColor(0.7F, 0.7F, 0.7F, 0.8F);

                table = new Table(game.skin);

                Image lock = new Image(game.getTexture("lock"));
                float aspectRatio = lock.getWidth() / lock.getHeight();
                // The lock keeps its aspect ratio at a height of 109.824 units.
                table.add(lock).size(109.824F * aspectRatio, 109.824F).padTop(12.48F).padRight(49.92F);

                table.add(String.format(Locale.ENGLISH, "%d/%d", game.settings.getProgress(d.previous()), 8), "medium", "black");

                Image score = new Image(game.getTexture("score_" + d.previous().label));
                // The origin is half of the 74.88 size, so the icon spins about its center, one
                // turn every 16 seconds.
                score.setOrigin(37.44F, 37.44F);
                score.addAction(Actions.forever(Actions.rotateBy(-360.0F, 16.0F)));
                table.add(score).size(74.88F).padLeft(12.48F);
            } else {
                table = new Table(game.skin);

                Label label = new Label(game.translate("high_score"), game.skin, "small", "black");
                label.setAlignment(Align.center);
                table.add(label);

                Image score = new Image(game.getTexture("score_" + d.label));
                // Half of the 109.824 size, so this larger icon also turns about its center, once
                // every 5 seconds.
                score.setOrigin(54.912F, 54.912F);
                score.addAction(Actions.forever(Actions.rotateBy(-360.0F, 5.0F)));
                table.add(score).size(109.824F).padTop(12.48F).padRight(12.48F);

                table.add(String.valueOf(game.settings.getProgress(d)), "huge", "black");
            }

            button.add(table);

            menu.add(button).size(648.0F, 249.59999F);
            menu.row();
        }

        Button optionsButton = game.createButton("options");
        optionsButton.addListener(new ChangeListener(){
            public final void changed(ChangeEvent event, Actor actor) {
                (new OptionsDialog(game)).show(MenuScreen.this.stage);
            }
        });

        menu.add(optionsButton).size(540.0F, 153.59999F).space(96.0F);
    }

    public final boolean onBackPressed() {
        // The menu table is the first actor, so fewer than two means nothing else is open and the
        // exit question is shown; otherwise the second actor is taken to be an open dialog and
        // hidden.
        if (this.stage.getActors().size < 2) {
            (new Dialog("", this.game.skin, "dialog") {
                protected final void result(Object object) {
                    // The yes button's value true is autoboxed to Boolean.TRUE, so an identity
                    // check is enough.
                    if (object == Boolean.TRUE) {
                        Gdx.app.exit();
                    }

                }
            }).text(this.game.translate("confirm_exit_game"))
                    .button(this.game.createButton("yes"), true)
                    .button(this.game.createButton("no"), false)
                    .key(Keys.BACK, false)
                    .key(Keys.ESCAPE, false)
                    .show(this.stage);
        } else {
            ((Dialog)this.stage.getActors().get(1)).hide();
        }

        // Returning true consumes the key so the stage does not see it too.
        return true;
    }

    public final void hide() {
        super.hide();
        // Leaving the menu reports false to the platform callback, while show reports whether the
        // tutorial has been seen.
        this.game.platform.onResult(false);
    }

    public final void render(float delta) {
        super.render(delta);
        if (this.showOptionsNext) {
            (new OptionsDialog(this.game)).show(this.stage);
            this.showOptionsNext = false;
        }

    }

    public final void show() {
        super.show();
        this.game.platform.onResult(this.game.settings.data.tutorialSeen);
    }

    private final class DifficultyListener
            extends ChangeListener {
        private final MathMachineGame game;
        private final MathMachineGame.Difficulty difficulty;

        private DifficultyListener(MathMachineGame game, MathMachineGame.Difficulty difficulty) {
            this.game = game;
            this.difficulty = difficulty;
        }

        public final void changed(ChangeListener.ChangeEvent event, Actor actor) {
            this.game.transitionTo(new GameScreen(this.game, this.difficulty));
        }
    }
}
