package cn.callevex.xc.td;

import java.util.HashMap;
import java.util.Vector;

/**
 * One event of a script: a list of commands run in order. A command that waits for the game
 * hands this event to Rank.sender with the place to go on from; Rank.finish calls setEnd with it.
 */
public final class Event {
	static final byte LOAD = 0;
	static final byte INIT = 1;
	static final byte RUN = 2;
	/** Set once a command leaves the rank: no event steps until the next script loads. */
	static boolean isChangeMap;

	final byte kind;
	final HashMap<String, Integer> label = new HashMap<String, Integer>();
	private final Vector<String> name = new Vector<String>();
	private final Vector<short[]> arg = new Vector<short[]>();
	private final Vector<String> text = new Vector<String>();
	private int pc;
	private boolean wait;
	private int waitFrame;

	Event(byte kind) {
		this.kind = kind;
	}

	void add(String name, short[] arg, String text) {
		this.name.addElement(name);
		this.arg.addElement(arg);
		this.text.addElement(text);
	}

	int size() {
		return name.size();
	}

	void setEnd(short resumeAt) {
		if (wait) {
			pc = resumeAt;
			wait = false;
		}
	}

	/** One frame: counts down a frame wait, then runs on unless still waiting. */
	void step() {
		if (waitFrame > 0 && --waitFrame == 0) {
			wait = false;
		}
		if (!wait) {
			run(false);
		}
	}

	/**
	 * Runs commands until the event waits or ends. Outside init it also stops when a command
	 * gives the game a system event or pause, leaves the rank, or after 100 commands (a loop
	 * without a wait). In init a wait ends at once.
	 */
	void run(boolean init) {
		for (int n = 0; n < 100 && !wait && pc < name.size(); n++) {
			int at = pc++;
			System.out.println("script: " + text.elementAt(at));
			try {
				exec(name.elementAt(at), arg.elementAt(at));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			if (init) {
				if (wait) {
					waitFrame = 0;
					Rank.finish();
					wait = false;
				}
			} else if (GCanvas.isSystemEvent() || Rank.isPause() || isChangeMap) {
				break;
			}
		}
	}

	/** Waits for Rank.finish, which goes on at the next command. */
	private void hold() {
		wait = true;
		Rank.sender(this, (short) pc);
	}

	private static int num(short index) {
		return Variable.getInt(index, Script.exp, Script.bInt);
	}

	private static String str(short index) {
		return Variable.getString(index, Script.exp);
	}

	private static short[] arr(short index) {
		return Variable.getArray(index, Script.array);
	}

	private void exec(String c, short[] a) throws IllegalAccessException, NoSuchFieldException {
		switch (c) {
			case "initGame":
				Engine.initGame(a);
				break;
			case "initRank":
				Rank.initRank(a);
				break;
			case "initEnemyData": {
				// id, name, image for each enemy kind
				short[][] dat = new short[a.length / 3][];
				for (int i = 0; i < dat.length; i++) {
					dat[i] = new short[] {a[i * 3], a[i * 3 + 1], a[i * 3 + 2]};
				}
				Rank.initEnemyData(dat);
				break;
			}
			case "setPath": {
				int id = num(a[0]);
				if (Rank.path == null || Rank.path.length <= id) {
					short[][][] path = new short[id + 1][][];
					if (Rank.path != null) {
						System.arraycopy(Rank.path, 0, path, 0, Rank.path.length);
					}
					Rank.path = path;
				}
				Rank.setPath(id, arr(a[1]));
				break;
			}
			case "initMoveData":
				Rank.initMoveData(arr(a[0]));
				break;
			case "addEnemy":
				Rank.addEnemy(num(a[0]), num(a[1]), num(a[2]));
				break;
			case "addEndLessEnemyData":
				Rank.addEndLessEnemyData();
				break;
			case "createEnemy":
				hold();
				Rank.createEnemy();
				Rank.running = true;
				break;
			case "setAtStart":
				Rank.setAtStart(num(a[0]));
				break;
			case "createSomeTower":
				Rank.createSomeTower(num(a[0]), arr(a[1]));
				break;
			case "initStartSprite":
				Rank.initStartSprite();
				break;
			case "showStart":
				Rank.showStart();
				break;
			case "startBeginRun":
				hold();
				Rank.startBeginRun();
				break;
			case "initChangeRank":
				Rank.initChangeRank();
				break;
			case "initShowGo":
				Rank.initShowGo();
				break;
			case "initLastWave":
				hold();
				Rank.initLastWave();
				break;
			case "initBossRemind":
				Rank.initBossRemind();
				break;
			case "initEnemyRemind":
				Rank.initEnemyRemind();
				break;
			case "initShowTower":
				Rank.initShowTower(num(a[0]));
				break;
			case "initTeach":
				hold();
				Rank.initTeach(num(a[0]), num(a[1]));
				break;
			case "initTouchMe":
				Rank.initTouchMe();
				break;
			case "initPayPoint":
				if (!Rank.openAll) {
					Rank.initPayPoint();
				}
				break;
			case "resetRankButton":
				Rank.resetRankButton();
				break;
			case "rankEnd":
				Rank.rankEnd();
				break;
			case "clearFocus":
				Rank.clearFocus();
				break;
			case "setRankEnd":
				Engine.setRankEnd(num(a[0]));
				isChangeMap = true;
				break;
			case "setGameFinish":
				Engine.setGameFinish();
				isChangeMap = true;
				break;
			case "setScreenFlash":
				Engine.setScreenFlash(num(a[0]), num(a[1]));
				break;
			case "setButtonLock":
				Engine.setButtonLock(arr(a[0]), num(a[1]) != 0);
				break;
			case "moveScreen":
				hold();
				Rank.posX = num(a[0]);
				Rank.posY = num(a[1]);
				Rank.isMoveScreen = true;
				break;
			case "waitButton":
				hold();
				Rank.releasedButtonId = (short) num(a[0]);
				Rank.checkReleased = true;
				break;
			case "waitTower":
				hold();
				Rank.createPos = new short[] {(short) num(a[0]), (short) num(a[1])};
				Rank.towerName = str(a[2]);
				Rank.isCheckCreated = true;
				break;
			case "appoint":
				// no arguments: any tower may be selected again
				if (a.length == 0) {
					Rank.appoint = null;
				} else {
					hold();
					Rank.appoint = new short[] {(short) num(a[0]), (short) num(a[1])};
					Rank.checkSelected = true;
				}
				break;
			case "waitRes":
				hold();
				Rank.res = new short[] {(short) num(a[0]), (short) num(a[1]), (short) num(a[2])};
				Rank.isCheckRes = true;
				break;
			case "mask":
				// no arguments: the mask goes
				Rank.isDrawMask = a.length > 0;
				if (Rank.isDrawMask) {
					Rank.maskColor = num(a[0]);
					Rank.maskLevel = num(a[1]);
				}
				break;
			case "wait":
				wait = true;
				waitFrame = num(a[0]);
				break;
			case "userCtrl":
				Script.isUserCtrl = num(a[0]) != 0;
				break;
			case "set":
				Script.var.put(str(a[0]), Integer.valueOf(num(a[1])));
				break;
			case "add":
				Script.var.put(str(a[0]), Integer.valueOf(value(str(a[0])) + num(a[1])));
				break;
			case "if": {
				// if var op number label: op is <, >, = or !=
				int v = value(str(a[0]));
				int n = num(a[2]);
				char op = str(a[1]).charAt(0);
				if (op == '<' ? v < n : op == '>' ? v > n : op == '=' ? v == n : v != n) {
					pc = label.get(str(a[3])).intValue();
				}
				break;
			}
			case "goto":
				pc = label.get(str(a[0])).intValue();
				break;
			default:
				System.out.println("script: unknown command " + c);
				break;
		}
	}

	private static int value(String name) {
		Integer v = Script.var.get(name);
		return v == null ? 0 : v.intValue();
	}
}
