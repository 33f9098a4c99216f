/*
 * Declares the fixed, ordered list of game identifier strings as a shared constant.
 */
package unnamed;

public interface GameList {
	String[] ids={
			"tetris",
			"sims2",
			"bejeweled",
	};
}
