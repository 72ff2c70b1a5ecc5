package cn.callevex.xc.td;

/**
 * A shot from a tower to its target, an enemy or a deck. Prototypes (Engine.bullet) hold the
 * first of the kind's three images in group 28 and the speed; a shot flies with the first two
 * alternating and shows the third on the frame it hits.
 */
public final class Bullet {
	/** Prototype figures: first of three images in group 28, speed in px a frame. */
	int imgIndex, speed;

	private EnemyTD enemy;
	private Deck deck;
	private float x, y;
	private int atk, eftType, hitSound, buffId, tick;
	private boolean hit, lost;

	Bullet() {}

	Bullet(Tower t, EnemyTD target) {
		this(t);
		enemy = target;
	}

	Bullet(Tower t, Deck target) {
		this(t);
		deck = target;
	}

	private Bullet(Tower t) {
		Bullet kind = Engine.bullet[t.biuIndex];
		imgIndex = kind.imgIndex;
		speed = kind.speed;
		x = t.s.x;
		y = t.s.y;
		atk = t.atk;
		eftType = t.eftType;
		hitSound = t.hitSound;
		buffId = t.buffId;
	}

	/** Flies speed * gameSpeed px toward the target, and hurts it on arrival. */
	void move() {
		tick++;
		if (enemy != null ? !enemy.canAttack() : !deck.visible) {
			lost = true;
			return;
		}
		int tx = enemy != null ? enemy.s.x : deck.hitX;
		int ty = enemy != null ? enemy.s.y : deck.hitY;
		float dx = tx - x;
		float dy = ty - y;
		float dist = (float) Math.sqrt(dx * dx + dy * dy);
		float step = speed * Rank.gameSpeed;
		if (dist > step) {
			x += dx * step / dist;
			y += dy * step / dist;
			return;
		}
		x = tx;
		y = ty;
		hit = true;
		if (enemy != null) {
			enemy.hurt(atk, eftType, hitSound, buffId);
		} else {
			try {
				deck.hurt(atk, eftType, hitSound, buffId);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
	}

	/** Done: it hit, lost its target or left the map. */
	boolean outScreen() {
		return hit || lost || x < 0 || y < 0 || x > GameMap.mapW || y > GameMap.mapH;
	}

	void paint() {
		if (lost) {
			return;
		}
		int img = hit ? imgIndex + 2 : imgIndex + tick / 2 % 2;
		Tools.addImage(28, img, (int) x, (int) y, (byte) 4, (byte) 0, 2500);
	}
}
