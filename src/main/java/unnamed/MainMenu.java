/*
 * A menu screen whose rows depend on AppState.extended: the extended set starts with resume and
 * has six rows, and the plain set starts with new game and has five. handleCommand handles command
 * codes from the menu and from the dialogs it opens through Notifier. Code 3 leads to the exit or
 * resume/quit dialogs, and code 1 acts on the selected row. exitPending marks the next command as
 * the reply to the exit dialog: code 3 returns to screen 0 and anything else flushes the app.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class MainMenu extends AppBase
{
    /**
     * The menu is built once here, so later changes to AppState.extended do not rebuild its
     * options.
     */
    private DialogCanvas menu = new DialogCanvas(Notifier.getInstance(), 2, "");
    /**
     * Written only by setHighScore.
     */
    public int highScore;
    /**
     * One-shot: showConfirm puts the resume message in front and clears the flag.
     */
    public static boolean resumeFlag = false;
    /**
     * Set while the plain exit dialog is open, so the next command is read as its answer.
     */
    public static boolean exitPending = false;

    public MainMenu()
    {
        if (AppState.extended)
        {
            this.menu.setOptions(new String[]
            {
                Strings.resume, Strings.newGameWithWarning, Strings.help, Strings.options, Strings.about, Strings.credits
            }, null, 88);
        }
        else
        {
            this.menu.setOptions(new String[]
            {
                Strings.newGame, Strings.help, Strings.options, Strings.about, Strings.credits
            }, null, 88);
        }
    }

    public final Displayable getDisplayable()
    {
        if (super.state != 2)
        {
            // Registers this object as the listener with dialog type 4 before handing back the
            // menu.
            Notifier.getInstance().showDialog(this, (byte)4, "", "");
            return this.menu;
        }
        else if (AppState.extended)
        {
            this.showConfirm();
            return Notifier.getInstance().getDisplayable();
        }
        else
        {
            System.out.println("Exiting from main menu");
            App.instance.flush();
            return null;
        }
    }

    private void showConfirm()
    {
        // Command 1 makes App.instance current again; command 4 flushes the app.
        CommandListener2 listener = new CommandListener2()
        {
            public final void handleCommand(byte command)
            {
                if (command == 1)
                {
                    AppState.setCurrent(App.instance);
                }
                else if (command == 4)
                {
                    App.instance.flush();
                }
            }
        };
        // The parts are joined with "|", and with "||" before the optional resume message.
        String message = Strings.resume + "|" + Strings.quit;

        if (resumeFlag)
        {
            resumeFlag = false;
            message = Strings.resumeMessage + "||" + message;
        }

        Notifier.getInstance().showDialog(listener, (byte)6, "BEJEWELED", message);
    }

    public final void load() throws IOException
    {
        new Command(" ", Command.OK, 0);
        new Command(Strings.select, Command.SCREEN, 0);
        new Command(Strings.start, Command.SCREEN, 0);
        new Command(Strings.cancel, Command.CANCEL, 0);
    }

    /**
     * Only takes effect while fullVersion is unset.
     */
    public final void setHighScore(int score)
    {
        if (!App.instance.fullVersion)
        {
            this.highScore = score;
        }
    }

    public final void handleCommand(byte command)
    {
        if (exitPending)
        {
            if (command == 3)
            {
                exitPending = false;
                App.instance.switchScreen((byte)0);
            }
            else
            {
                exitPending = false;
                App.instance.flush();
            }
        }
        else if (command == 3)
        {
            if (AppState.extended)
            {
                this.showConfirm();
            }
            else
            {
                Notifier.getInstance().showDialog(this, (byte)2, Strings.exitTitle, Strings.exitBody);
                exitPending = true;
            }
        }
        else if (command == 1)
        {
            // The row chosen on the menu's dialog canvas.
            int selection = this.menu.selectedIndex;

            // Without the extended menu there is no resume entry, so shift the index
            if (!AppState.extended)
            {
                // For example, plain row 0, new game, becomes case 1, and plain row 4, credits,
                // becomes case 5.
                ++selection;
            }

            switch (selection)
            {
                case 0:
                    AppState.setCurrent(App.instance);
                    return;
                case 1:
                    if (!AppState.extended)
                    {
                        App.instance.switchScreen((byte)2);
                        // The game is started here only when fullVersion is set after the state
                        // change.
                        if (!App.instance.fullVersion)
                        {
                            return;
                        }

                        this.startGame((byte)2);
                    }
                    else
                    {
                        // The extended menu asks first. Command 1 switches to screen 2 and starts
                        // the game without the fullVersion check used on the plain path, and
                        // command 4 flushes.
                        CommandListener2 listener = new CommandListener2()
                        {
                            // Holds the enclosing menu so that the dialog reply can start the game
                            // on it.
                            private final MainMenu owner;
                            {
                                this.owner = MainMenu.this;
                            }

                            public final void handleCommand(byte command)
                            {
                                if (command == 1)
                                {
                                    App.instance.switchScreen((byte)2);
                                    owner.startGame((byte)2);
                                }
                                else if (command == 4)
                                {
                                    App.instance.flush();
                                }
                            }
                        };
                        Notifier.getInstance().showDialog(listener, (byte)5, "BEJEWELED", Strings.newGameWarning + "|" + Strings.progressLost);
                    }
                    return;
                case 2:
                    // The help and options rows switch to screens 3 and 1.
                    App.instance.switchScreen((byte)3);
                    return;
                case 3:
                    App.instance.switchScreen((byte)1);
                    return;
                case 4:
                    // The listener returns to screen 0 only on command 3.
                    Notifier.getInstance().showDialog(new CommandListener2()
                    {
                        public final void handleCommand(byte command)
                        {
                            if (command == 3)
                            {
                                App.instance.switchScreen((byte)0);
                            }
                        }
                    });
                    return;
                case 5:
                    // Shows the pages read from "credits.txt"; any command returns to screen 0.
                    Notifier.getInstance().showPagedText(new CommandListener2()
                    {
                        public final void handleCommand(byte command)
                        {
                            App.instance.showScreen((byte)0);
                        }
                    }, Strings.credits, "credits.txt", 0);
                    return;
                default:
                    return;
            }
        }
    }
}
