package game;

// rows: {script id, bytecode...}. ScriptVm runs a row from offset 1; the bytecode is the negative opcodes of
// ScriptVm.execute, each followed by its operands (an unknown opcode or a stray operand never advances the script).
public final class ScriptTable {
	public static final int[][] rows = {
		{1, -1},                    // does nothing (a "goodbye" choice)
		{2, -35, 1},                // opens shop group 1 (Menu.buildMenu)
		{36, -36},                  // opens the skill screen (the party's skills)
		{9, -33, 1, 1, -10, 50, -31, 32, -47, 5, 12},  // drops dialogue entry 1 from lane 1, gives 50 coins with a popup,
		                            // starts quest 32 and a 5 s countdown to script 12
		{12, -52, 17, 11},          // camera tour to tile 17, 11 (the monster of map 0) and back
		{11, -55, 0, 5},            // lever of map 0: opens the objects of group 5 there (the gate)
		{3, -42, 0, 4, 11},         // map 1 region 0: to map 0, tile 4, 11
		{201, -42, 1, 6, 5},        // map 0 region 5: to map 1, tile 6, 5
		{4, -10, 5},                // map 0 regions 0, 1: 5 coins with a popup
		{8, -11, 4000, 10},         // map 0 region 2: 10 ammo with a popup
		{87, -10, 10},              // map 0 region 6: 10 coins with a popup
		{301, -1},                  // map 0 hidden regions 3, 4: nothing yet
		{319, -1}
	};
}
