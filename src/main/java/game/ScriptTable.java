package game;

// rows: {script id, bytecode...}. ScriptVm runs a row from offset 1; the bytecode is the negative opcodes of
// ScriptVm.execute, each followed by its operands (an unknown opcode or a stray operand never advances the script).
public final class ScriptTable {
	public static final int[][] rows = {
		{1, -1},                    // does nothing (a "goodbye" choice)
		{2, -35, 1},                // opens shop group 1 (Menu.buildMenu)
		{9, -33, 1, 1, -10, 50}     // drops dialogue entry 1 from lane 1, then gives 50 coins with a popup
	};
}
