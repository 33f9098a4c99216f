package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Manages the preview queue and random piece generation.
 *
 * <p>Maintains a queue of four upcoming pieces, each drawn from a
 * {@link PiecePool} that refills itself with every piece type once it
 * is empty.</p>
 *
 * <p>{@link #dirty} is set whenever the queue changes and cleared
 * when it is drawn.</p>
 */
public final class PieceQueue {

    /** Random number generator for piece selection. */
    public Random random = new Random();

    /** Pool the queued pieces are drawn from. */
    public PiecePool pieceBag = new PiecePool();

    /** The four queued pieces. */
    public Vector queue = new Vector(4);

    /** Set whenever the queue changes; cleared by {@link #draw}. */
    public boolean dirty;

    /**
     * When {@code true}, the preview is not drawn.
     */
    public boolean suspended = false;

    /** Whether the queue still needs its initial four pieces. */
    public boolean needsRefill;

    /**
     * Initializes an empty queue.
     */
    public PieceQueue() {
        // The queue starts dirty and empty. draw shows nothing until updateQueue has filled it.
        markDirty();
        needsRefill = true;
    }

    public final void markDirty() {
        dirty = true;
    }

    private void clearDirty() {
        dirty = false;
    }

    public final void setSuspended(boolean value) {
        suspended = value;
        markDirty();
    }

    public final void updateQueue() {
        // New prototypes are created here, but the pool keeps any instances it already holds.
        pieceBag.initPrototypes();
        for (int i = 0; i < 4; i++) {
            queue.addElement(pieceBag.takePiece(random.nextInt()));
        }
        markDirty();
        needsRefill = false;
    }

    /**
     * Draws the queued pieces along the column at {@code x} starting
     * at {@code y}, with {@code spacing} pixels between pieces.
     *
     * @param g     graphics context for rendering
     * @param x     pixel x position of the queue column
     * @param y     pixel y position of the first piece
     * @param spacing pixel distance between subsequent pieces
     */
    public final void draw(Graphics g, int x, int y, int spacing) {
        // dirty is cleared even when nothing is drawn.
        clearDirty();
        if (suspended || needsRefill) return;

        for (int i = 0; i < 4; i++) {
            Piece piece = (Piece) queue.elementAt(i);

            piece.drawOutlines(g, x + piece.getDrawOffsetX(0), y + piece.getDrawOffsetY(0), 0);
            piece.drawBlocks(g, piece.pieceType, x + piece.getDrawOffsetX(0), y + piece.getDrawOffsetY(0), 0);
            y += spacing;
        }
    }

    /**
     * Removes the head of the queue, appends a new piece to keep four
     * entries and wraps the removed piece for the given board.
     *
     * @param board board the piece will be played on
     * @return the active piece built from the head of the queue
     */
    public final ActivePiece takeNext(Board board) {
        // This needs updateQueue to have run first, or elementAt(0) throws on the empty vector.
        Piece piece = (Piece) queue.elementAt(0);
        queue.removeElementAt(0);
        // A new piece is appended before the caller sees the head, so the queue always keeps four
        // entries.
        queue.addElement(pieceBag.takePiece(random.nextInt()));
        markDirty();
        // The same prototype object is returned every time its type is drawn. Pool refills can put
        // one instance in the queue more than once.
        return new ActivePiece(piece, board);
    }

    /**
     * Pool of one instance per piece type.  Pieces are taken from a draw
     * vector that {@link #refillPool} fills with every type once it is empty.
     */
    public static final class PiecePool {

        /**
         * One instance per piece type, created by {@link #initPrototypes}.
         */
        public Piece[] prototypes = new Piece[7];

        /**
         * Pieces still available until the next refill.
         */
        private Vector pool;

        public PiecePool() {
            pool = new Vector(7);
        }

		/**
		 * Creates one instance of every piece type.
		 */
        public final void initPrototypes() {
            prototypes[0] = new Tetromino();
            prototypes[1] = new Tetromino2();
            prototypes[2] = new Tetromino3();
            prototypes[3] = new Tetromino4();
            prototypes[4] = new PieceRules();
            prototypes[5] = new PieceT();
            prototypes[6] = new SquareShape();
        }

        /**
         * Takes a piece from the pool, refilling it first if empty.
         *
         * @param seed random value; its absolute value modulo the pool size
         *             selects the piece
         */
        public final Piece takePiece(int seed) {
            int size = pool.size();
            if (size == 0) {
                refillPool();
                size = pool.size();
            }
            if (seed < 0) seed = -(seed % size);
            // This picks uniformly from what is left, so all seven types appear once per cycle of
            // seven takes.
            int index = seed % size;
            Piece piece = (Piece) pool.elementAt(index);
            pool.removeElementAt(index);
            return piece;
        }

        /** Adds every piece type back to the draw pool. */
        private void refillPool() {
            for (int i = 0; i < 7; i++) {
                pool.addElement(prototypes[i]);
            }
        }
    }
}
