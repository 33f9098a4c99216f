/*
 * Sets background color 0, loads the English strings, then queues two chained timed image screens.
 * They lead to a help screen, or to a list menu when the navigation splash property is exactly
 * "false".
 */
package unnamed;

public final class IntroScreen extends Scene2 {

    public final void load() {
        this.setBackgroundColor(0);

        Strings3.loadEnglish();

        createSplashSequence();
    }

    private static void createSplashSequence() {
        Scene2 next;
        if (!"false".equals(AppHost.getProperty("show.navigation.splash"))) {
            next = new HelpScreen2();
        } else {
            next = new ListMenu();
        }

        TimedTransition logo = new TimedTransition("ealogo.png", next, 3000, false);
        AppHost.setNextScreen(new TimedTransition("o2_demo_pack_splash.png", logo, 3000, false));
    }

}
