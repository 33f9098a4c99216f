/*
 * Holds the user-facing text: one table row of strings per language, static label fields, and
 * Entry records that pair a title with a description for each catalogue key. Each Entry registers
 * itself in the entries table while the class initializes. loadEnglish then copies row 0 into the
 * label fields and the Entry records. Until loadEnglish runs, the labels, entry texts and language
 * are null.
 */
package unnamed;

import java.util.Hashtable;

/**
 * This class contains string data and code to load it.
 */
public final class Strings3 {
	/**
	 * Must stay declared above every Entry field: static initializers run in text order, and each
	 * Entry's initializer puts itself into this table.
	 */
	public static Hashtable entries=new Hashtable();
	private static String language;
	public static String disclaimer;
	public static String purchaseNote;
	public static String copyright;
	public static String supportLine;
	public static String versionLabel;
	public static String controlsTitle;
	public static String upLabel;
	public static String leftLabel;
	public static String rightLabel;
	public static String downLabel;
	public static String continuePrompt;
	public static String exitLabel;
	public static String backLabel;
	public static String okLabel;
	public static String playDemoLabel;
	public static String getGameLabel;
	public static String helpLabel;
	public static String selectLabel;
	public static String getGameHint;
	public static String getItHint;
	
	/**
	 * The instance initializer registers the object under its key as the class loads;
	 * Hashtable.put keeps only the last Entry for a repeated key.
	 */
	public static Entry freeEntry=new Entry(){
		{
			entries.put("free", this);
		}
	};
	public static Entry tetrisEntry=new Entry(){
		{
			entries.put("tetris", this);
		}
	};
	public static Entry sims2Entry=new Entry(){
		{
			entries.put("sims2", this);
		}
	};
	public static Entry bejeweledEntry=new Entry(){
		{
			entries.put("bejeweled", this);
		}
	};
	public static Entry simsPetsEntry=new Entry(){
		{
			entries.put("simspets", this);
		}
	};
	public static Entry carbonEntry=new Entry(){
		{
			entries.put("carbon", this);
		}
	};
	public static Entry potter5Entry=new Entry(){
		{
			entries.put("potter5", this);
		}
	};
	public static Entry fifa07Entry=new Entry(){
		{
			entries.put("fifa07", this);
		}
	};
	public static Entry simCityEntry=new Entry(){
		{
			entries.put("simcity", this);
		}
	};
	public static Entry fightNightEntry=new Entry(){
		{
			entries.put("fightnight", this);
		}
	};
	public static Entry simsBowlingEntry=new Entry(){
		{
			entries.put("simsbowling", this);
		}
	};
	public static Entry simpsonsEntry=new Entry(){
		{
			entries.put("simpsons", this);
		}
	};
	public static Entry airborneEntry=new Entry(){
		{
			entries.put("airbourne", this);
		}
	};
	public static Entry woodsEntry=new Entry(){
		{
			entries.put("woods07", this);
		}
	};
	public static Entry burnoutEntry=new Entry(){
		{
			entries.put("burnout", this);
		}
	};
	
	/**
	 * Each row holds one language. From index 23 on, the strings come in triples of title, short
	 * line and longer line, one triple per Entry in declaration order, so row 0 holds 23 labels
	 * plus 15 triples, 68 strings in all.
	 */
	private static final String[][] texts=new String[][] {
		{
			"Pressing \"GET GAME!\" will exit the application and launch a web browser.",
			"The purchase transaction will occur outside the application according to carrier price list.",
			"© 2007 Example Games Inc. All Rights Reserved. Example Games, XG and the XG logo are trademarks or registered trademarks of Example Games Inc. in the United States and/or other countries. XG™ is an Example Games™ brand.",
			"Customer Support: contact@studio.example",
			"Version Number:",
			"CONTROLS",
			"UP",
			"LEFT",
			"RIGHT",
			"DOWN",
			"LOADING",
			"Loading Complete",
			"Press 5 to continue",
			"EXIT",
			"BACK",
			"OK",
			"PLAY DEMO",
			"GET GAME!",
			"HELP",
			"VISIT WEBSITE",
			"SELECT",
			"Press 5 to get game",
			"Press 5\nGet It",
			"Free Stuff",
			"Free Content Available Every Month",
			"Free Content Available Every Month",
			"Tetris",
			"Play the global hit!",
			"One of the most popular games on mobile.",
			"Sims 2",
			"Bring your phone to life!",
			"The top-selling PC game on your phone!",
			"Bejeweled",
			"Gem-swapping fun on mobile!",
			"The hit puzzle game comes to mobile!",
			"Sims Pets",
			"Adopt a puppy and keep it happy.",
			"Adopt a puppy, teach it tricks, keep it happy.",
			"Need for Speed Carbon",
			"It ends in the Canyon.",
			"Win in the Canyon and the city is yours.",
			"Harry Potter OOTP",
			"Lead Dumbledore's Army.",
			"Lead Dumbledore's Army.",
			"FIFA 07",
			"This is the season!",
			"Shape your club's destiny in FIFA 07.",
			"SimCity",
			"A living city on mobile!",
			"Design & build the city of your dreams!",
			"Fight Night",
			"Knock out the competition.",
			"One of the best looking games on mobile.",
			"Sims Bowling",
			"Bowl a perfect game!",
			"Bowl a perfect game with your Sim!",
			"Simpsons",
			"The Simpsons on your mobile.",
			"Homer races to prevent a nuclear meltdown.",
			"Medal of Honor Airborne",
			"Drop into WWII combat!",
			"Experience intense WWII combat!",
			"Tiger Woods 07",
			"Take your game on tour.",
			"Tee off at Pebble Beach as Tiger Woods.",
			"Burnout",
			"Adrenaline fuelled chaos.",
			"Burnout: aggressive driving required!",
		},
	};
	
	/**
	 * Returns null until loadEnglish has run.
	 */
	public static String getLanguage(){ return language; }
	
	/**
	 * Reads only row 0, and each call overwrites every field it sets with the same strings.
	 */
	public static void loadEnglish(){
		language="en";
		disclaimer=texts[0][0];
		purchaseNote=texts[0][1];
		copyright=texts[0][2];
		supportLine=texts[0][3];
		versionLabel=texts[0][4];
		controlsTitle=texts[0][5];
		upLabel=texts[0][6];
		leftLabel=texts[0][7];
		rightLabel=texts[0][8];
		downLabel=texts[0][9];
		// okLabel is set before exitLabel and backLabel, but each field reads its own fixed index,
		// so the order of these assignments has no effect.
		okLabel=texts[0][15];
		exitLabel=texts[0][13];
		backLabel=texts[0][14];
		continuePrompt=texts[0][12];
		playDemoLabel=texts[0][16];
		getGameLabel=texts[0][17];
		helpLabel=texts[0][18];
		selectLabel=texts[0][20];
		getGameHint=texts[0][21];
		getItHint=texts[0][22];
		// Each Entry takes the first two strings of its triple: entry k, counting freeEntry as 0,
		// uses indices 23+3k and 24+3k, so burnoutEntry, k = 14, uses 65 and 66.
		freeEntry.title=texts[0][23];
		freeEntry.description=texts[0][24];
		tetrisEntry.title=texts[0][26];
		tetrisEntry.description=texts[0][27];
		sims2Entry.title=texts[0][29];
		sims2Entry.description=texts[0][30];
		bejeweledEntry.title=texts[0][32];
		bejeweledEntry.description=texts[0][33];
		simsPetsEntry.title=texts[0][35];
		simsPetsEntry.description=texts[0][36];
		carbonEntry.title=texts[0][38];
		carbonEntry.description=texts[0][39];
		potter5Entry.title=texts[0][41];
		potter5Entry.description=texts[0][42];
		fifa07Entry.title=texts[0][44];
		fifa07Entry.description=texts[0][45];
		simCityEntry.title=texts[0][47];
		simCityEntry.description=texts[0][48];
		fightNightEntry.title=texts[0][50];
		fightNightEntry.description=texts[0][51];
		simsBowlingEntry.title=texts[0][53];
		simsBowlingEntry.description=texts[0][54];
		simpsonsEntry.title=texts[0][56];
		simpsonsEntry.description=texts[0][57];
		airborneEntry.title=texts[0][59];
		airborneEntry.description=texts[0][60];
		woodsEntry.title=texts[0][62];
		woodsEntry.description=texts[0][63];
		burnoutEntry.title=texts[0][65];
		burnoutEntry.description=texts[0][66];
	}	
		
	/**
	 * Plain mutable holder whose fields stay null until loadEnglish fills them.
	 */
	public static class Entry {
		public String title, description;
		
	}
}
