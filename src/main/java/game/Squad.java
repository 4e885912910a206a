/*
 * Builds a dialog sequence from one CodeTable.rows row. The constructor takes the costliest entry
 * of the lane matching id2, counts the leading pairs of negative label code and string id, and
 * sizes the arrays for the (type, payloadA, payloadB) triples that follow. spawnChild adds one
 * dialog line per pair, and on the last pair it adds a ScriptVm and a DialogAction for every
 * triple.
 */
package game;

import unnamed.HG;

public final class Squad {
	public Squad(int id2, LaneSet lanes, int mapX, int mapY) {
		cursor = 0;
		count = 0;
		id = id2;
		offsetX = mapX;
		offsetY = mapY;
		for (int laneIndex = 0; laneIndex < lanes.lanes.size(); laneIndex++) {
			Lane laneCandidate = (Lane) lanes.lanes.elementAt(laneIndex);
			if (laneCandidate.id == id2) {
				lane = laneCandidate;
			}
		}
		// Strict greater-than keeps the first of equal costs; a lane matching id2 with at least
		// one entry is required.
		int bestCost = -1;
		for (int entryIndex = 0; entryIndex < lane.entries.size(); entryIndex++) {
			LaneEntry candidate = (LaneEntry) lane.entries.elementAt(entryIndex);
			if (candidate.cost > bestCost) {
				currentEntry = candidate;
				bestCost = candidate.cost;
			}
		}
		for (int i = 2; CodeTable.rows[currentEntry.laneIndex][i] < 0; i += 2) {
			count++;
		}
		// Example: a row of length 12 with negative codes at columns 2 and 4 gives count 2 and
		// total (12 - 6) / 3 = 2, with triples at columns 6–8 and 9–11.
		total = (CodeTable.rows[currentEntry.laneIndex].length - (2 + (count << 1))) / 3;
		children = new ScriptVm[total];
		ids = new int[total];
		spawnChild(cursor);
	}

	final void spawnChild(int index) {
		int label = -CodeTable.rows[currentEntry.laneIndex][2 + (index << 1)];
		int iconId = 0;
		int iconFrame = 0;
		int sourceCode;
		// Codes below 128 go through CodeTable.slots. The resulting code picks image 303 for 1–4,
		// image 304 onward for 5–127, or a frame of image 289 whose row advances 16 frames per
		// imageInfo(289, 2) columns.
		if (label < 128) {
			sourceCode = CodeTable.slots[label - 1];
		} else {
			sourceCode = label;
		}
		label += 42;
		if (sourceCode > 0 && sourceCode <= 4) {
			iconId = 303;
			iconFrame = sourceCode - 1;
		}
		if (sourceCode > 4 && sourceCode < 128) {
			iconId = 304 + (sourceCode - 5);
			iconFrame = 0;
		}
		if (sourceCode >= 128) {
			int variantCode = sourceCode - 128;
			iconId = 289;
			iconFrame = variantCode % Gfx.imageInfo(289, 2) + (variantCode / Gfx.imageInfo(289, 2) << 4);
		}
		HG.queue.openSlot(1);
		DialogStack activeQueue = HG.queue;
		String labelText = Gfx.getString(CodeTable.rows[currentEntry.laneIndex][3 + (index << 1)]);
		int[] styleCopy = DialogStack.copyArray(DialogStack.styles[7]);
		Window window = activeQueue.slots[activeQueue.current];
		TextBox lineNode = new TextBox(iconId, iconFrame, label, labelText, styleCopy,
				window.content.areaX, Gfx.spriteWidth(window.content.speed), window);
		int lineHeight = lineNode.height;
		// Reads columns before the reset below, so the style records where this line started.
		styleCopy[1] = window.content.columns;
		styleCopy[2] = lineHeight;
		window.content.items.addElement(lineNode);
		window.content.formats.addElement(styleCopy);
		window.content.columns = window.content.areaX;
		window.content.maxScroll = window.content.maxScroll + lineHeight;
		activeQueue.slots[activeQueue.current].adjust(750);
		activeQueue.updateSlotHeight();
		// Lines before the last only queue an event naming this squad; the last line creates every
		// script and sets HG.awaitingChoice.
		if (index < count - 1) {
			HG.queue.addEvent(this, 0);
		} else {
			int scriptIndex = 0;
			for (int spawnIndex = 0; spawnIndex < total; spawnIndex++) {
				int type = CodeTable.rows[currentEntry.laneIndex][2 + (count << 1) + (spawnIndex * 3)];
				// The last match wins; with no match scriptIndex keeps the previous triple's
				// value, or 0 for the first triple.
				for (int scriptCandidate = 0; scriptCandidate < ScriptTable.rows.length; scriptCandidate++) {
					if (ScriptTable.rows[scriptCandidate][0] == type) {
						scriptIndex = scriptCandidate;
					}
				}
				int payloadA = CodeTable.rows[currentEntry.laneIndex][2 + (count << 1) + (spawnIndex * 3) + 1];
				int payloadB = CodeTable.rows[currentEntry.laneIndex][2 + (count << 1) + (spawnIndex * 3) + 2];
				children[spawnIndex] = new ScriptVm(ScriptTable.rows[scriptIndex], 1, offsetX, offsetY);
				ids[spawnIndex] = type;
				DialogStack dialogQueue = HG.queue;
				DialogAction action = new DialogAction(this, dialogQueue.slots[dialogQueue.current], type, -1, payloadA, payloadB);
				dialogQueue.slots[dialogQueue.current].children.addElement(action);
				dialogQueue.updateSlotHeight();
				HG.awaitingChoice = true;
				dialogQueue.lastAdded = dialogQueue.current;
			}
		}
		HG.queue.shiftSlots();
	}

	public int id;
	private int offsetX;
	private int offsetY;
	private Lane lane;
	private LaneEntry currentEntry;
	public ScriptVm[] children;
	public int[] ids;
	public int cursor;
	public int count;
	public int total;
}
