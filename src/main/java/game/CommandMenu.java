package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class CommandMenu {

    private static int iconIndex[];
    /** x, y steps of the direction codes 0 up, 1 down, 2 left, 3 right, and the key code of each. */
    public static int directionOffsets[];
    public static int directionKeys[];
    private int optionTypes[];
    private Item[] optionTargets;
    private Hero owner;
    public CommandMenu submenu;
    private int openAmount;
    private int openDirection;
    private int openProgress;
    private int screenX;
    private int screenY;
    private Item linkedTarget;

    static {
        // icon sheet and frame for each option type, two entries per type
        iconIndex = (new int[] {
            -1, -1, 291, 0, 289, 1, 289, 2, 289, 3, -1, -1, 289, 16, 289, 17, 289, 18, 289, 19,
            292, 0, 292, 2, 292, 1, -1, -1, -1, -1, 291, 1
        });
        directionOffsets = (new int[] {
            0, -1, 0, 1, -1, 0, 1, 0
        });
        directionKeys = new int[] {
            2, 5, 3, 4
        };
    }

    public CommandMenu(Hero owner, Object parent, int offsetX, int offsetY) {
        this.owner = owner;
        this.submenu = null;
        screenX = owner.posX + offsetX;
        screenY = owner.posY + offsetY - Gfx.imageHeight(owner.frameIndex) / 2;
        optionTypes = new int[4];
        optionTargets = new Item[4];
        openAmount = 0;
        openDirection = 1;
        int slotAction0 = -1;
        int slotAction2 = -1;
        int slotAction1 = -1;

        for (int i = 0; i < 4; i++) {
            optionTypes[i] = 0;
        }

        if (owner.upgrades[0] != null) {
            switch (owner.upgrades[0].durability) {
                case 1: // '\001'
                    slotAction0 = 2;
                    break;

                case 2: // '\002'
                    slotAction0 = 3;
                    break;
            }
        }

        // an offset of 100 marks an option that switches the upgrade off
        if (owner.upgrades[1] != null) {
            switch (owner.upgrades[1].durability) {
                case 11: // '\013'
                    slotAction1 = 6;
                    break;

                case 12: // '\f'
                    slotAction1 = 7;
                    break;
            }
            if (owner.upgrades[1].unlocked && slotAction1 >= 0) {
                slotAction1 += 100;
            }
        }

        if (owner.upgrades[2] != null) {
            switch (owner.upgrades[2].durability) {
                case 21: // '\025'
                    slotAction2 = 8;
                    break;

                case 22: // '\026'
                    slotAction2 = 9;
                    break;
            }
            if (owner.upgrades[2].unlocked && slotAction2 >= 0) {
                slotAction2 += 100;
            }
        }

        if (!(parent instanceof CommandMenu)) {
            optionTypes[0] = 1;
            int activeWeapons = 0;
            int cannonWeapons = 0;
            int soloCannon[] = new int[2];
            Item cannonItems[] = new Item[2];

            for (int i = 0; i < 2; i++) {
                soloCannon[i] = -1;
                if (owner.weapons[i] != null) {
                    if (owner.weapons[i].durability < 50) {
                        activeWeapons++;
                    }
                    if (owner.weapons[i].durability >= 50) {
                        cannonWeapons++;
                        soloCannon[i] = owner.weapons[i].durability;
                        cannonItems[i] = owner.weapons[i];
                    }
                }
            }

            if (cannonWeapons > 0) {
                for (int i = 0; i < 2; i++) {
                    if (soloCannon[i] >= 0) {
                        switch (soloCannon[i]) {
                            case 50: // '2'
                                optionTypes[2] = 10;
                                break;

                            case 100: // 'd'
                                optionTypes[2] = 11;
                                break;

                            case 101: // 'e'
                                optionTypes[2] = 12;
                                break;
                        }

                        optionTargets[2] = cannonItems[i];
                        soloCannon[i] = -1;
                        cannonWeapons--;
                        i = 2;
                    }
                }

            } else if (activeWeapons == 2) {
                optionTypes[2] = 4;
                linkedTarget = owner.weapons[1 - owner.weaponIndex];
            }

            if (optionTypes[2] == 0 && slotAction0 >= 0) {
                optionTypes[2] = slotAction0;
                slotAction0 = -1;
            }

            if (cannonWeapons > 0) {
                for (int i = 0; i < 2; i++) {
                    if (soloCannon[i] >= 0) {
                        switch (soloCannon[i]) {
                            case 50: // '2'
                                optionTypes[1] = 10;
                                break;

                            case 100: // 'd'
                                optionTypes[1] = 11;
                                break;

                            case 101: // 'e'
                                optionTypes[1] = 12;
                                break;
                        }

                        optionTargets[1] = cannonItems[i];
                        soloCannon[i] = -1;
                        i = 2;
                    }
                }

            }
            if (optionTypes[1] == 0 && slotAction0 >= 0) {
                optionTypes[1] = slotAction0;
            }
            if (slotAction1 >= 0 && slotAction2 >= 0) {
                if (optionTypes[1] == 0 && optionTypes[3] == 0) {
                    optionTypes[1] = slotAction2;
                    optionTypes[3] = slotAction1;
                } else {
                    optionTypes[3] = 15;
                }
            } else {
                if (slotAction1 >= 0) {
                    optionTypes[3] = slotAction1;
                }
                if (slotAction2 >= 0) {
                    optionTypes[1] = slotAction2;
                }
            }
        }
        if (parent instanceof CommandMenu) {
            if (slotAction1 >= 0) {
                optionTypes[0] = slotAction1;
            }
            if (slotAction2 >= 0) {
                optionTypes[1] = slotAction2;
            }
        }
    }

    public final void activate(int index2) {

        if (submenu == null) {
            if (optionTypes[index2] != 0) {
                if (optionTypes[index2] >= 100) {
                    optionTypes[index2] -= 100;
                    applyEffect(index2, false);
                    HG.canPlace = true;
                    HG.subRingOpen = false;
                } else {
                    HG.subRingOpen = false;
                    switch (optionTypes[index2]) {
                        case 1: // '\001'
                            HG.board.beginPrimaryOrders();
                            break;

                        case 2: // '\002'
                            HG.pickingTarget = true;
                            HG.pickMode = 2;
                            break;

                        case 3: // '\003'
                            HG.pickingTarget = true;
                            HG.pickMode = 1;
                            break;

                        case 4: // '\004'
                            owner.weaponIndex = 1 - owner.weaponIndex;
                            owner.selectWeapon();
                            HG.canPlace = true;
                            break;

                        case 6: // '\006'
                        case 8: // '\b'
                        case 9: // '\t'
                            applyEffect(index2, true);
                            HG.canPlace = true;
                            break;

                        case 7: // '\007'
                            owner.maxCharge = 3000 + 1000 * owner.slotValues[1];
                            owner.charge = owner.maxCharge;
                            HG.canPlace = true;

                            applyEffect(index2, true);
                            HG.canPlace = true;

                            break;

                        case 10: // '\n'
                            HG.pickingTarget = true;
                            HG.pickMode = 3;
                            break;

                        case 11: // '\013'
                            Material material2 = (Material) optionTargets[index2];
                            owner.targetPosition = new Barracks(material2.id, owner);
                            HG.pickingTarget = true;
                            HG.pickMode = -1;
                            break;

                        case 12: // '\f'
                            Material material = (Material) optionTargets[index2];
                            owner.targetPosition = new Tower2(material.id, owner);
                            HG.pickingTarget = true;
                            HG.pickMode = -1;
                            break;

                        case 15: // '\017'
                            HG.subRingOpen = true;
                            submenu = new CommandMenu(owner, this, directionOffsets[index2 << 1] * 40, directionOffsets[index2 << 1 | 1] * 40);
                            break;
                    }
                }
            }
        } else {
            submenu.activate(index2);
        }

        HG.cooldown = 500;
    }

    private void applyEffect(int index, boolean value) {
        switch (this.optionTypes[index]) {
            case 6: // '\u0006'
                owner.setSlotActive(1, value);
                break;

            case 7: // '\u0007'
                owner.setSlotActive(1, value);
                break;

            case 8: // '\b'
                owner.setSlotActive(2, value);
                break;

            case 9: // '\t'
                owner.setSlotActive(2, value);
                break;
        }
        if (!value) {
            if (!HG.scoreBoard.hasFlag(116)) {
                HG.scoreBoard.addId(116);
            }
        }
    }

    public final void draw(Graphics g, int camX, int camY) {

        for (CommandMenu menu = this; menu != null; menu = menu.submenu) {
            for (int slot = 0; slot < 4; slot++) {
                int iconX = menu.screenX - camX + directionOffsets[slot << 1] * menu.openProgress;
                int iconY = menu.screenY - camY + directionOffsets[slot << 1 | 1] * menu.openProgress;
                int iconA = iconIndex[(menu.optionTypes[slot] << 1) % 100];
                int iconB = iconIndex[((menu.optionTypes[slot] << 1) + 1) % 100];
                if (menu.optionTypes[slot] != 0) {
                    Gfx.drawSprite(g, iconX, iconY, 290, 0, 3);
                    Gfx.drawSprite(g, iconX, iconY, iconA, iconB, 3);
                }
                if (menu.optionTypes[slot] >= 100) {
                    Gfx.drawSprite(g, iconX, iconY, 291, 2, 3);
                }
                if (menu.optionTypes[slot] == 4 && menu.linkedTarget != null) {
                    Gfx.drawSprite(g, iconX, iconY, menu.linkedTarget.iconId, menu.linkedTarget.iconFrame, 3);
                }
            }
        }
    }

    public final boolean update() {
        boolean continueUpdate = true;
        if (submenu != null) {
            if (!submenu.update()) {
                submenu = null;
            }
        } else {
            openAmount += HG.frameDelta * openDirection;
            if (openDirection == 1 && openAmount >= 200) {
                openAmount = 200;
                openDirection = 0;
            }
            if (openDirection == -1 && openAmount <= 0) {
                openAmount = 0;
                continueUpdate = false;
            }
            openProgress = openAmount * 40 / 200;
        }
        return continueUpdate;
    }

    public final void startClosing() {

        for (CommandMenu menu = this; menu != null; menu = menu.submenu) {
            menu.openDirection = -1;
        }
    }

    public final void closeTail() {
        CommandMenu tail;
        for (tail = this; tail.submenu != null; tail = tail.submenu) {
        }

        tail.openDirection = -1;

    }
}
