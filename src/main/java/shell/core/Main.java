/*
 * Bridges the MIDlet lifecycle to a static launcher. startApp, pauseApp and destroyApp forward to
 * the launcher when one is set, and otherwise report the matching AppHost state. launch stores a
 * launcher and a scene, and takePendingScene hands that scene out once before falling back to a
 * new IntroScreen.
 */
package shell.core;

import javax.microedition.midlet.MIDlet;

import unnamed.IntroScreen;
import unnamed.AppHost;
import unnamed.Scene2;
import unnamed.DisplayUtil;

public class Main extends MIDlet
{
	private static DisplayUtil app;
	public static MIDlet midlet;
	private static Scene2 pendingScene = null;

	/**
	 * Drops the launcher, so later lifecycle calls only report AppHost states.
	 */
	public static void restart()
	{
		app = null;
		AppHost.setState(AppHost.STATE_PLAYING);
	}

	/**
	 * A null launcher leaves pendingScene stored but only reports STATE_PLAYING, so the scene waits
	 * for a later takePendingScene.
	 */
	public static void launch(DisplayUtil launcher, Scene2 scene)
	{
		app = launcher;
		pendingScene = scene;

		if (app != null)
		{
			AppHost.setNextScreen(null);
			app.start();
		}
		else
			AppHost.setState(AppHost.STATE_PLAYING);
	}

	public Main()
	{
		DisplayUtil.midlet = this;
		midlet = this;
		app = null;
	}

	public void startApp()
	{
		if (app != null)
			app.start();
		else
			AppHost.setState(AppHost.STATE_PLAYING);
	}

	public void pauseApp()
	{
		if (app != null)
			app.pause();
		else
			AppHost.setState(AppHost.STATE_SUSPENDED);
	}

	public void destroyApp(boolean unconditional)
	{
		if (app != null)
			app.destroy(unconditional);
		else
			AppHost.setState(AppHost.STATE_QUITTING);
	}

	public static Scene2 takePendingScene()
	{
		Scene2 s;
		// Clearing the field makes a launched scene one-shot, so the next call builds a fresh
		// IntroScreen.
		if (pendingScene != null)
		{
			s = pendingScene;
			pendingScene = null;
		}
		else
			s = new IntroScreen();
		return s;
	}
}
