package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Main menu screen: builds the option list and turns menu commands into dialogs, state changes or
 * exit.
 */
public final class MainMenu extends AppBase
{
    /**
     * The menu is built once here, so later changes to Settings.extended do not rebuild its
     * options.
     */
    private DialogCanvas menu = new DialogCanvas(Notifier.getInstance(), 2, "");
    public int selectedIndex;
    /**
     * Set elsewhere; showConfirm consumes it once, prefixing the resume message to the next
     * confirm dialog only.
     */
    public static boolean resumeFlag = false;
    /**
     * True while the non-extended exit dialog is up, so the next command answers that dialog
     * instead of the menu.
     */
    public static boolean exitPending = false;

    public MainMenu()
    {
        // The extended list has a leading resume entry; handleCommand shifts the index of the
        // shorter list to keep the same case numbers.
        if (Settings.extended)
        {
            this.menu.setOptions(new String[]
            {
                Strings.resume, Strings.newGameWithWarning, Strings.help, Strings.highScores, Strings.about, Strings.credits
            }, null, 88);
        }
        else
        {
            this.menu.setOptions(new String[]
            {
                Strings.newGame, Strings.help, Strings.highScores, Strings.about, Strings.credits
            }, null, 88);
        }
    }

    public final Displayable getDisplayable()
    {
        // State 2 means leaving the menu: extended builds ask to resume or quit, others exit at
        // once.
        if (super.state != 2)
        {
            AppBase.instance.showDialog(this, (byte)4, "", "");
            return this.menu;
        }
        else if (Settings.extended)
        {
            this.showConfirm();
            return AppBase.instance.getScreen();
        }
        else
        {
            System.out.println("Exiting from main menu");
            App.instance.exit();
            // No screen is returned on exit.
            return null;
        }
    }

    /**
     * Shows the resume/quit dialog; command 1 reopens settings and command 4 exits.
     */
    private void showConfirm()
    {
        CommandListener2 listener = new CommandListener2()
        {
            public final void handleCommand(byte command)
            {
                if (command == 1)
                {
                    Settings.open(App.instance);
                }
                else if (command == 4)
                {
                    App.instance.exit();
                }
            }
        };
        String message = Strings.resume + "|" + Strings.quit;

        // Cleared before showing so the resume message appears only once per setting of the flag.
        if (resumeFlag)
        {
            resumeFlag = false;
            message = Strings.resumeMessage + "||" + message;
        }

        AppBase.instance.showDialog(listener, (byte)6, "BEJEWELED", message);
    }

    /**
     * The commands are constructed but not kept.
     */
    public final void initCommands() throws IOException
    {
        new Command(" ", 4, 0);
        new Command(Strings.select, 1, 0);
        new Command(Strings.start, 1, 0);
        new Command(Strings.cancel, 3, 0);
    }

    /**
     * Only takes effect while the app is not yet ready.
     */
    public final void setSelectedIndex(int index)
    {
        if (!App.instance.ready)
        {
            this.selectedIndex = index;
        }
    }

    public final void handleCommand(byte command)
    {
        // Command 3 cancels the exit dialog and returns to state 0; any other command exits.
        if (exitPending)
        {
            if (command == 3)
            {
                exitPending = false;
                App.instance.setState((byte)0);
            }
            else
            {
                App.instance.exit();
            }
        }
        else if (command == 3)
        {
            if (Settings.extended)
            {
                this.showConfirm();
            }
            else
            {
                AppBase.instance.showDialog(this, (byte)2, Strings.exitTitle, Strings.exitBody);
                exitPending = true;
            }
        }
        else if (command == 1)
        {
            // Read from the dialog canvas, not from this class's own selectedIndex field.
            int selection = this.menu.selectedIndex;

            // Without the extended menu there is no resume entry, so shift the index
            if (!Settings.extended)
            {
                // Example: "new game" is row 0 of the short list and becomes case 1, as in the
                // extended list.
                ++selection;
            }

            switch (selection)
            {
                case 0:
                    Settings.open(App.instance);
                    return;
                case 1:
                    if (!Settings.extended)
                    {
                        App.instance.setState((byte)2);
                        // The game is started only when the app is already ready after the state
                        // change.
                        if (!App.instance.ready)
                        {
                            return;
                        }

                        this.startGame((byte)2);
                    }
                    else
                    {
                        // Extended builds warn before starting a new game; command 1 starts it and
                        // command 4 exits.
                        CommandListener2 listener = new CommandListener2()
                        {
                            private final MainMenu owner;
                            {
                                this.owner = MainMenu.this;
                            }

                            public final void handleCommand(byte command)
                            {
                                if (command == 1)
                                {
                                    App.instance.setState((byte)2);
                                    owner.startGame((byte)2);
                                }
                                else if (command == 4)
                                {
                                    App.instance.exit();
                                }
                            }
                        };
                        AppBase.instance.showDialog(listener, (byte)5, "BEJEWELED", Strings.newGameWarning + "|" + Strings.keepPlaying);
                    }
                    return;
                case 2:
                    App.instance.setState((byte)3);
                    return;
                case 3:
                    App.instance.setState((byte)1);
                    return;
                case 4:
                    AppBase.instance.showDialog(new CommandListener2()
                    {
                        public final void handleCommand(byte command)
                        {
                            if (command == 3)
                            {
                                App.instance.setState((byte)0);
                            }
                        }
                    });
                    return;
                case 5:
                    AppBase.instance.showPagedText(new CommandListener2()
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
