/*
 * Plays a sequence of steps over one or more sprite sheets, choosing the sheet and whether to
 * mirror it from a transform slot. The first constructor parses a byte record from a table of
 * records: a sheet count, that many sheet ids, a step count, then a frame id and delay for each
 * step. The second constructor wraps a single sheet and gives every frame one fixed delay. advance
 * counts ticks down, moves to the next step and follows control steps through resolveLinks, which
 * can hand back a different Animation that the caller must keep instead. draw renders only when
 * the dirty flag is set or drawing is forced; every change of step or transform sets that flag.
 */
package unnamed;

public final class Animation
{
    /**
     * Passed unchanged to SpriteUtil.createAnimation when a control step switches to another
     * animation.
     */
    private int ownerId;
    private final SpriteSheet[] frames;
    private final int[] frameIds;
    /**
     * Delay of each step; for a control step the same slot holds the jump target or the record
     * index of the next animation.
     */
    private final int[] frameDelays;
    /**
     * Current step, an index into frameIds and frameDelays.
     */
    private int index;
    /**
     * Time left on the current step; advance subtracts elapsed time from it.
     */
    private int ticks;
    /**
     * Index into frames of the sheet that is drawn, as chosen by adjustTransform.
     */
    private int frame;
    private boolean flipped;
    private boolean paused;
    /**
     * Set whenever the drawn image may change; draw clears it.
     */
    private boolean dirty;
    /**
     * The whole record table, kept so a type-2 control step can build another animation from a
     * different record; null for single-sheet animations.
     */
    private final byte[][] frameData;
    public final int dataIndex;
    private int transform;
    private final int paletteId;

    /**
     * Maps a slot 0-3 to a sheet index. Mode 1 sends slots 0 and 3 to sheet 0 and the others to
     * sheet 1. Mode 3 sends 0 and 2 to sheet 0 and 1 and 3 to sheet 1. Modes 2 and 4 always use
     * sheet 0, and any other mode returns the slot unchanged. For example, mode 3 with slot 3
     * gives 1.
     */
    private static int adjustTransform(int slot, int transformMode)
    {
        int result = slot;

        if (transformMode == 1)
        {
            if (slot == 0 || slot == 3)
            {
                result = 0;
            }
            else
            {
                result = 1;
            }
        }
        else if (transformMode == 2 || transformMode == 4)
        {
            result = 0;
        }
        else if (transformMode == 3)
        {
            if (slot == 0 || slot == 2)
            {
                result = 0;
            }
            else
            {
                result = 1;
            }
        }

        return result;
    }

    /**
     * Mode 1 mirrors slots 2 and 3 and mode 4 mirrors odd slots; every other mode never mirrors.
     * Together with adjustTransform, mode 1 with slot 2 draws sheet 1 mirrored.
     */
    private static boolean needsFlip(int slot, int transformMode)
    {
        if (transformMode == 1)
        {
            return slot > 1;
        }
        else if (transformMode == 4)
        {
            return (slot & 1) == 1;
        }
        else
        {
            return false;
        }
    }

    public Animation(int ownerId, byte[][] data, int dataIndex, int transform, int paletteId)
    {
        this.ownerId = ownerId;
        this.transform = transform;
        this.paletteId = paletteId;
        this.frameData = data;
        this.dataIndex = dataIndex;
        byte[] bytes = data[dataIndex];
        int offset = 0;
        int frameCount;
        // The first value is the sheet count; the offset moves on by one.
        this.frames = new SpriteSheet[frameCount = SpriteUtil.readValue(0, bytes, offset++, 1, false)];

        int slot = 0;

        // Each sheet id fills the next slot that adjustTransform maps to itself. In mode 1, slots
        // 0 and 1 both map to themselves, so two sheets fill frames[0] and frames[1]. The slot
        // reached must stay below frames.length.
        for (; frameCount > 0; --frameCount)
        {
            // Skip slots that the transform mode maps onto another slot
            for (; slot != adjustTransform(slot, this.transform); ++slot)
            {
                ;
            }

            int sheetId = SpriteUtil.readValue(0, bytes, offset, 4, false);
            offset += 4;
            this.setFrame(sheetId, slot);
            ++slot;
        }

        int stepCount;
        // After the sheet ids come the step count and then a pair of two-wide values, frame id and
        // delay, for each step.
        stepCount = SpriteUtil.readValue(0, bytes, offset++, 1, false);

        this.frameIds = new int[stepCount];
        this.frameDelays = new int[stepCount];

        for (int step = 0; step < stepCount; ++step)
        {
            this.frameIds[step] = SpriteUtil.readValue(0, bytes, offset, 2, false);
            offset += 2;
            this.frameDelays[step] = SpriteUtil.readValue(0, bytes, offset, 2, false);
            offset += 2;
        }

        // Starts at step 0 with its delay, playing and dirty; this needs at least one step,
        // because reset reads frameDelays[0].
        this.reset();
        // Slot 1 picks the initial sheet and mirroring for this record's transform mode.
        this.setTransform(1);
        byte[] corrections;

        // Shift the first three entry positions of these layouts
        if ((stepCount == 3 && dataIndex == 0 || stepCount == 4 && dataIndex == 1) && this.frames[0].findFrameEntry(2)[0] < 8)
        {
            // The table holds six values per sheet, one x,y pair for each of the first three
            // entries, and its 24 values cover sheets 0 to 3.
            corrections = new byte[] { 5, 2, 10, 3, 15, 5, 2, -1, 8, -6, 12, -8, -2, -1, -8, -6, -12, -8, -5, 2, -10, 3, -15, 5 };

            for (int entry = 0; entry < 3; ++entry)
            {
                for (int sheet = 0; sheet < this.frames.length; ++sheet)
                {
                    int[] position = this.frames[sheet].findFrameEntry(entry);
                    // Worked index: for sheet 1 and entry 2, x comes from 1*6+2*2 = 10 and y from
                    // 11.
                    position[0] += corrections[sheet * 6 + entry * 2 + 0];
                    position[1] += corrections[sheet * 6 + entry * 2 + 1];
                    this.frames[sheet].setFrameEntry(entry, 0, position);
                }
            }
        }
    }

    public Animation(int ownerId, SpriteSheet sheet, int delay, boolean withEndMarker, int paletteId)
    {
        this.frameData = null;
        this.dataIndex = -1;
        this.ownerId = ownerId;
        this.paletteId = paletteId;
        // Mode 2 maps every slot to sheet 0 with no mirroring, matching the single sheet.
        this.transform = 2;
        this.frames = new SpriteSheet[] { sheet };
        // Gives one step per frame of the sheet, plus one extra step when an end marker is wanted.
        int stepCount = (withEndMarker ? 1 : 0) + this.frames[0].getFrameCount();

        this.frameIds = new int[stepCount];
        this.frameDelays = new int[stepCount];

        for (int step = 0; step < stepCount; ++step)
        {
            if (step != stepCount - 1 || !withEndMarker)
            {
                this.frameIds[step] = step;
                this.frameDelays[step] = delay;
            }
            else
            {
                // 32769 is 0x8001: the control bit plus code 1, a jump. Its delay slot 0 is the
                // jump target, so playback loops back to step 0.
                this.frameIds[step] = 32769;
                this.frameDelays[step] = 0;
            }
        }

        this.reset();
        this.setTransform(1);
    }

    /**
     * Slot is first mapped to a sheet and a mirror flag using this animation's mode; marking the
     * animation dirty forces the next draw.
     */
    public final void setTransform(int slot)
    {
        this.frame = adjustTransform(slot, this.transform);
        this.flipped = needsFlip(slot, this.transform);
        this.dirty = true;
    }

    public final void play()
    {
        this.paused = false;
    }

    public final void pause()
    {
        this.paused = true;
    }

    /**
     * Handles at most one step per call, because stepped ends the loop after one pass. Leftover
     * time is dropped: with ticks 3 and elapsed 5, ticks reach -2 and are then replaced by the new
     * step's delay. On the last step it pauses instead. When a link yields another animation, that
     * animation is reset and returned, and the caller must switch to it.
     */
    public final Animation advance(int elapsed)
    {
        if (this.isPlaying())
        {
            boolean stepped = false;

            for (this.ticks -= elapsed; !stepped && this.ticks <= 0; stepped = true)
            {
                Animation next;

                if (this.nextFrame())
                {
                    if ((next = this.resolveLinks()) != this)
                    {
                        next.reset();
                        return next;
                    }
                }
                else
                {
                    this.paused = true;
                }

                this.ticks = this.frameDelays[this.index];
            }
        }

        return this;
    }

    /**
     * Returns whether it drew. It draws the current step's frame id from the chosen sheet,
     * mirrored if the flag is set.
     */
    public final boolean draw(Hitbox target, boolean force)
    {
        boolean drawn;

        if (drawn = this.dirty || force)
        {
            this.frames[this.frame].loadFrameInto(target, this.frameIds[this.index], this.flipped);
            this.dirty = false;
        }

        return drawn;
    }

    /**
     * Measures the frame for the current sheet and step.
     */
    public final int getFrameWidth()
    {
        return this.frames[this.frame].getFrameWidth(this.frameIds[this.index]);
    }

    public final int getFrameHeight()
    {
        return this.frames[this.frame].getFrameHeight(this.frameIds[this.index]);
    }

    public final boolean isPlaying()
    {
        return !this.paused;
    }

    private void setFrame(int sheetId, int slot)
    {
        this.frames[slot] = new SpriteSheet(sheetId, this.paletteId, true);
    }

    private void reset()
    {
        this.index = 0;
        this.ticks = this.frameDelays[this.index];
        this.play();
        this.dirty = true;
    }

    /**
     * Returns false on the last step and leaves the index where it is.
     */
    private boolean nextFrame()
    {
        if (this.index < this.frameIds.length - 1)
        {
            ++this.index;
            this.dirty = true;
            return true;
        }
        else
        {
            return false;
        }
    }

    // Ids with bit 0x8000 set are control steps: 1 jumps, 2 switches animation, others stop
    private Animation resolveLinks()
    {
        while ((this.frameIds[this.index] & 0x8000) != 0)
        {
            // -32769 is ~0x8000, so this clears the control bit and keeps the code.
            switch (this.frameIds[this.index] & -32769)
            {
                case 1:
                    // Jump: the delay slot holds the target step index. The loop runs again if the
                    // target is also a control step.
                    this.index = this.frameDelays[this.index];
                    this.dirty = true;
                    break;
                case 2:
                    Animation linked;
                    (linked = SpriteUtil.createAnimation(this.ownerId, this.frameData, this.frameDelays[this.index], this.transform, this.paletteId)).frame = this.frame;
                    linked.flipped = this.flipped;
                    return linked;
                default:
                    // Any other code pauses playback and steps past the marker; from the last step
                    // it wraps to step 0.
                    this.paused = true;

                    if (!this.nextFrame() && this.index != 0)
                    {
                        this.index = 0;
                        this.dirty = true;
                    }
            }
        }

        return this;
    }
}
