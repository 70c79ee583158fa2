package com.qualevo.android.galataxi;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;

import com.qualevo.android.library2.game.BaseSoundManager;
import com.qualevo.android.library2.game.GameTimer;
import com.qualevo.android.library2.game.RotaryKnob;
import com.qualevo.android.library2.game.Sprite;
import com.qualevo.android.library2.game.SpriteGroup;
import com.qualevo.android.library2.game.SpriteSnapshot;
import com.qualevo.android.library2.game.ToggleButton;
import com.qualevo.android.library2.b.Easing;
import com.qualevo.android.library2.b.FloatMath;
import com.qualevo.android.library2.util.Layout;
import com.qualevo.android.library2.util.MathUtil;

import java.util.Random;

/**
 * A level being played, replayed or run from a script.
 */
public final class TaxiLevel extends GameTimer {

	/** The ready flag. */
	private boolean ready;

	/** The level being played. */
	private LevelConfig activeLevel;

	/** The guide sprites around the taxi (four corners and the line to the nearest planet). */
	private Sprite[] guideSprites;

	/** The marker sprites on the board, one per planet. */
	private Sprite[] markerSprites;

	/** The taxi marker on the board. */
	private Sprite targetSprite;

	/** The board origin sprite. */
	private Sprite originSprite;

	/** The aim sprite. */
	private Sprite aimSprite;

	/** The action sprite. */
	private Sprite actionSprite;

	/** The attack sprite. */
	private Sprite attackSprite;

	/** The dash sprite. */
	private Sprite dashSprite;

	/** The charge sprite. */
	private Sprite chargeSprite;

	/** The aim indicator. */
	private Sprite aimIndicator;

	/** The gauge sprite. */
	private Sprite gaugeSprite;

	/** The chain sprite. */
	private Sprite chainSprite;

	/** The taxi. */
	public Passenger taxi;

	/** The jump requested flag. */
	private boolean jumpRequested;

	/** The jump ended flag. */
	private boolean jumpEnded;

	/** The last sound time. */
	private long lastSoundTime;

	/** The ease timer used to steer the taxi back. */
	private Easing easeTimer = new Easing();

	/** The last turn step. */
	private float turnStep;

	/** The board width. */
	private float boardWidth;

	/** The board height. */
	private float boardHeight;

	/** The half board width. */
	private float halfBoardWidth;

	/** The half board height. */
	private float halfBoardHeight;

	/** The board top left origin. */
	private PointF boardTopLeft;

	/** The board center origin. */
	private PointF boardCenter;

	/** The reusable point. */
	private PointF point = new PointF();

	/** The reusable vehicle drift. */
	private PointF vehicleDrift = new PointF();

	/** The top left corner. */
	private PointF topLeftCorner = new PointF();

	/** The top right corner. */
	private PointF topRightCorner = new PointF();

	/** The bottom left corner. */
	private PointF bottomLeftCorner = new PointF();

	/** The bottom right corner. */
	private PointF bottomRightCorner = new PointF();

	/** The corners. */
	private PointF[] corners = { topLeftCorner, topRightCorner, bottomLeftCorner, bottomRightCorner };

	/** The random generator. */
	public Random random = new Random(System.currentTimeMillis());

	/** The search area. */
	private RectF searchArea = new RectF();

	/** The temp area. */
	private RectF tempArea = new RectF();

	/** The highlighted planet. */
	private int queuedAnim = -1;

	/** The queued animation. */
	private int animIndex = -1;

	/** The override node. */
	private int overrideNode = -1;

	/** The last target type. */
	private int lastTargetType;

	/** The aim target x. */
	private float targetX;

	/** The aim target y. */
	private float targetY;

	/** The nearest passenger. */
	private Vehicle nearestPassenger;

	/** The alarm played flag. */
	private boolean alarmPlayed;

	/** The timeline. */
	private ScoreTable timeline = new ScoreTable();

	/** The special mode flag. */
	private boolean specialMode;

	/** The bounds. */
	private RectF bounds;

	/** The stage listener. */
	private SpriteGroup stageListener;

	/** The hud listener. */
	private HudRenderer hudListener;

	/** The nodes. */
	private PlanetType[] nodes;

	/** The node count. */
	private int nodeCount;

	/** The vehicles. */
	private MoonSprite[] vehicles;

	/** The vehicle count. */
	private int vehicleCount;

	/** The pickups. */
	private BuildingObject[] pickups;

	/** The pickup count. */
	private int pickupCount;

	/** The special pickups. */
	private BuildingObject[] specialPickups;

	/** The special pickup count. */
	private int specialPickupCount;

	/** The passengers. */
	private Vehicle[] passengers;

	/** The passenger count. */
	private int passengerCount;

	/** The clock. */
	private PulsePool clock;

	/** The waiting passengers per node. */
	private int[] nodeCounts;

	/** The aim assist active flag. */
	private boolean aimAssistActive;

	/** The aim assist start corner. */
	private int aimAssistStart;

	/** The grab corner. */
	private int grabIndex;

	/** The feedback camera. */
	private SpriteCamera feedback;

	/** The sound player. */
	private BaseSoundManager soundPlayer;

	/** The next eligible time. */
	private long nextEligibleTime;

	/** The launch angle. */
	public float launchAngle;

	/** The phase. */
	private short phase;

	/** The frame read. */
	private StateSnapshot frameRead = new StateSnapshot();

	/** The frame write. */
	private StateSnapshot frameWrite = new StateSnapshot();

	/** The last segment index. */
	private int lastSegmentIndex;

	/** The last node index. */
	private int lastNodeIndex;

	/** The record toggle. */
	private boolean recordToggle;

	/** The record pending flag. */
	private boolean recordPending;

	/** The stop reason. */
	private int stopReason;

	/** The ambience. */
	private RotaryKnob ambience;

	/** The guide sprite. */
	private SpriteSnapshot guideSprite;

	/** The effect loop. */
	private ToggleButton effectLoop;

	/** The launching flag. */
	private boolean launching = false;

	/** The triggers. */
	private LevelInfo[] triggers;

	/** The trigger count. */
	private int triggerCount;

	/** The trigger index. */
	private int triggerIndex = 0;

	/** The trigger fired flag. */
	private boolean triggerFired = false;

	/** The dialogs. */
	private MessageSink dialogs;

	/** The zones. */
	private ZoneTrigger[] zones;

	/** The zone count. */
	private int zoneCount;

	/** The zone index. */
	private int zoneIndex = 0;

	/** The zone fired flag. */
	private boolean zoneFired = false;

	/** The next announce time. */
	private long nextAnnounceTime;

	/** The current node. */
	public int currentNode;

	/** The recenter flag. */
	public boolean recenter;

	/** The pan start. */
	public long panStart;

	/** The warning flag. */
	public boolean warning;

	/** The low-fuel prompt was sent this run. */
	private boolean lowFuelPrompted;

	/** The stamina. */
	public int stamina;

	/** The last swipe time. */
	public long lastSwipeTime;

	/** The combo. */
	public int combo;

	/** The bonus. */
	public int bonus;

	/** The penalty. */
	public int penalty;

	/** The seconds left. */
	public int secondsLeft;

	/** The zoom. */
	public float zoom;

	/** The last catch time. */
	public long lastCatchTime;

	/** The last frame time. */
	public long lastFrameTime;

	/** The time limit. */
	public long timeLimit;

	/** The replaying flag. */
	public boolean replaying = false;

	/** The scripted flag. */
	public boolean scripted = false;

	/** The record requested flag. */
	public boolean recordRequested = false;

	/**
	 * Instantiates a new level.
	 * 
	 * @param id
	 *            the id
	 */
	public TaxiLevel(int id) {
		super(id);
	}

	/**
	 * Ease aim.
	 * 
	 * @param value
	 *            the angle
	 */
	private void easeAim(float value) {
		// The steering length is at least 0.05, so a stopped taxi still moves outward.
		MathUtil.fromAngle(value, FloatMath.max(MathUtil.magnitude(taxi.position), 0.05F), taxi.position);
	}

	/**
	 * Sets the stop reason.
	 * 
	 * @param reason
	 *            the new stop reason
	 */
	private void setStopReason(int reason) {
		stopReason = reason;
		stopping = true;
	}

	/**
	 * Launch to node.
	 * 
	 * @param planetIndex
	 *            the target node
	 * @param heading
	 *            the heading
	 */
	private void launchToNode(int planetIndex, float heading) {
		currentNode = planetIndex;
		launchAngle = heading;
		if (isLiveMode()) {
			taxi.entity.rotation = heading;
			// Live, the taxi sits 25 units above the surface at the heading. Replays take the
			// position from the recording.
			MathUtil.pointOnCircle(heading, nodes[planetIndex].radius + 25.0F, nodes[planetIndex].offsetX,
					nodes[planetIndex].offsetY, point);
			taxi.entity.setPosition(point.x, point.y);
		}
		if (taxi.turning) {
			recenter = true;
			taxi.turning = false;
		}
		// Zoom follows speed: 0.2 gives 0.5, and it is never below 0.25.
		zoom = FloatMath.max(MathUtil.length(taxi.position.x, taxi.position.y) / 0.4F, 0.25F);
		jumpRequested = true;
		clearDrift();
		feedback.setMode(1, planetIndex, false);
	}

	/**
	 * Position sprite.
	 * 
	 * @param targetType
	 *            the target type
	 * @param targetIndex
	 *            the target index
	 * @param range
	 *            the range
	 * @param target
	 *            the target
	 * @param divisor
	 *            the scale divisor
	 */
	private void positionSprite(int targetType, int targetIndex, float range, Sprite target, float divisor) {
		float b1 = 0.0F;
		// The sprite scale is range / divisor. A range of 145 over 72.5 gives 2.
		float scale = range / divisor;
		float a1;
		// calculate the target position from the planet
		if (targetType == 0) {
			PlanetType planet = nodes[targetIndex];
			a1 = planet.scene.getPositionX();
			b1 = planet.scene.getPositionY();
		}
		// or from the vehicle
		else if (targetType == 1) {
			MoonSprite vehicle = vehicles[targetIndex];
			a1 = vehicle.sprite.getPositionX();
			b1 = vehicle.sprite.getPositionY();
		} else {
			a1 = 0.0F;
		}
		target.drawScale = scale;
		target.setFrame(0);
		target.setPosition(a1, b1);
		target.shown = true;
	}

	/**
	 * Reset marker.
	 * 
	 * @param index
	 *            the index
	 */
	private void resetMarker(int index) {
		markerSprites[index].setFrame(0);
	}

	/**
	 * Align overlay.
	 * 
	 * @param overlay
	 *            the overlay
	 * @param sprite
	 *            the sprite
	 */
	private void alignOverlay(final Sprite overlay, final Sprite sprite) {
		// map the world position onto the board
		final float yPercentage = sprite.getPositionY() / activeLevel.worldY;
		// The board uses a perspective: x shrinks as y grows. At the far right and bottom, 0.5 / 2
		// = 0.25, i.e. 42 of 168 right of center. Height is compressed by 4.1.
		final float xPercentage = (sprite.getPositionX() / activeLevel.worldX - 0.5F) / (1.0F + yPercentage);
		overlay.setAnchor(xPercentage * boardWidth + boardCenter.x,
				(yPercentage - 0.5F) * boardHeight / 4.1F + boardCenter.y);
		overlay.rotation = sprite.rotation;
	}

	/**
	 * End action.
	 * 
	 * @param keepTail
	 *            true to hide the action sprite
	 */
	private void endAction(boolean keepTail) {
		taxi.elapsed = 0L;
		launching = false;
		taxi.resetValues();
		chargeSprite.shown = false;
		dashSprite.shown = false;
		attackSprite.shown = false;
		actionSprite.shown = !keepTail;
		soundPlayer.stopEffect(10);
	}

	/**
	 * Clear drift.
	 */
	private void clearDrift() {
		taxi.position.set(0.0F, 0.0F);
	}

	/**
	 * Update the rotation of the aim indicator.
	 */
	private void updateAimIndicator() {
		if (!taxi.hasNoDestination() && !replaying) {
			float x1 = targetX - taxi.entity.getPositionX();
			float y1 = targetY - taxi.entity.getPositionY();
			float distX = Math.abs(x1);
			float distY = Math.abs(y1);
			// hide the indicator while the target is in view
			if (distX < halfViewWidth && distY < halfViewHeight) {
				aimIndicator.shown = false;
			} else {
				float angle = MathUtil.angleOf(x1, y1);
				aimIndicator.shown = true;
				aimIndicator.rotation = angle;
				MathUtil.fromAngle(angle, 100.0F, feedback.offset);
				feedback.offset.x *= SpriteSnapshot.pixelScale;
				feedback.offset.y *= SpriteSnapshot.pixelScale;
			}
		}
	}

	/**
	 * Queue the next stop of the route.
	 */
	private void queueNextAnimation() {
		taxi.stopIndex++;
		taxi.elapsed = 0L;
		actionSprite.setFrame(0);
		final Action destination1 = taxi.getTargetStop();
		// cases fall through on purpose
		switch (taxi.getTargetY()) {
		case 0:
			actionSprite.shown = false;
			animIndex = taxi.getCurrentY();
			queuedAnim = animIndex;
			lastTargetType = 0;
		case 1:
			if (destination1.targetType == 1) {
				overrideNode = destination1.targetIndex;
				lastTargetType = 1;
				break;
			}
		case 2:
			animIndex = taxi.getCurrentY();
			queuedAnim = animIndex;
			lastTargetType = 0;
			break;
		default:
			break;
		}
		soundPlayer.queueEffect(9);
	}

	/**
	 * Hide the aim sprite.
	 */
	private void hideAimSprite() {
		aimSprite.shown = false;
		aimSprite.paused = true;
		aimSprite.setBaseTime(0L);
	}

	/**
	 * Mark ready.
	 */
	public final void markReady() {
		ready = true;
	}

	/**
	 * Adds the paused time.
	 * 
	 * @param amount
	 *            the amount
	 */
	@Override
	public final void addPausedTime(long amount) {
		super.addPausedTime(amount);
	}

	/**
	 * Sets the clock.
	 * 
	 * @param clock
	 *            the clock
	 */
	public final void setClock(PulsePool clock) {
		this.clock = clock;
	}

	/**
	 * Sets the feedback camera.
	 * 
	 * @param feedback
	 *            the feedback camera
	 */
	public final void setFeedback(SpriteCamera feedback) {
		this.feedback = feedback;
	}

	/**
	 * Sets the dialogs.
	 * 
	 * @param dialogs
	 *            the dialogs
	 */
	public final void setDialogs(MessageSink dialogs) {
		this.dialogs = dialogs;
	}

	/**
	 * Sets the level and lays out the board.
	 * 
	 * @param level
	 *            the level
	 */
	public final void setLevel(LevelConfig level) {
		activeLevel = level;
		bounds = new RectF(-50.0F, -50.0F, activeLevel.worldX + 50.0F, activeLevel.worldY + 50.0F);
		boardWidth = 168.0F;
		// The board keeps the world's aspect: a 1000 by 500 world gives a height of 84.
		boardHeight = boardWidth / (activeLevel.worldX / activeLevel.worldY);
		halfBoardWidth = boardWidth / 2.0F;
		halfBoardHeight = boardHeight / 2.0F;
		boardTopLeft = new PointF();
		boardCenter = new PointF();
		Layout.place(168, 33, 2, screenWidth, screenHeight, 0, 7, boardCenter);
		boardTopLeft.set(boardCenter);
		boardTopLeft.x -= halfBoardWidth;
		boardTopLeft.y -= halfBoardHeight;
		timeLimit = activeLevel.timeLimitMillis;
	}

	/**
	 * Sets the hud listener.
	 * 
	 * @param hudListener
	 *            the hud listener
	 */
	public final void setHudListener(HudRenderer hudListener) {
		this.hudListener = hudListener;
	}

	/**
	 * Play a recording.
	 * 
	 * @param record
	 *            the recording
	 */
	public final void playRecording(ScoreTable record) {
		timeline.copyEntriesFrom(record);
		replaying = true;
	}

	/**
	 * Play scripted.
	 * 
	 * @param recording
	 *            the recording
	 * @param info
	 *            the triggers
	 */
	public final void playScripted(ScoreTable recording, LevelInfo[] info) {
		replaying = false;
		scripted = true;
		triggerCount = 0;
		if (info != null) {
			triggerCount = info.length;
		}
		triggers = info;
		timeline.copyEntriesFrom(recording);
	}

	/**
	 * Sets the chain sprite.
	 * 
	 * @param chainSprite
	 *            the chain sprite
	 */
	public final void setChainSprite(Sprite chainSprite) {
		this.chainSprite = chainSprite;
	}

	/**
	 * Sets the action sprites.
	 * 
	 * @param aimSprite
	 *            the aim sprite
	 * @param actionSprite
	 *            the action sprite
	 */
	public final void setActionSprites(Sprite aimSprite, Sprite actionSprite) {
		this.aimSprite = aimSprite;
		this.actionSprite = actionSprite;
	}

	/**
	 * Sets the aim sprites.
	 * 
	 * @param dashSprite
	 *            the dash sprite
	 * @param chargeSprite
	 *            the charge sprite
	 * @param attackSprite
	 *            the attack sprite
	 */
	public final void setAimSprites(Sprite dashSprite, Sprite chargeSprite, Sprite attackSprite) {
		this.dashSprite = dashSprite;
		this.chargeSprite = chargeSprite;
		this.attackSprite = attackSprite;
	}

	/**
	 * Set the markers.
	 * 
	 * @param target
	 *            the target marker
	 * @param origin
	 *            the origin marker
	 * @param markers
	 *            the planet markers
	 */
	public final void setMarkerSprites(Sprite target, Sprite origin, Sprite[] markers) {
		markerSprites = markers;
		targetSprite = target;
		originSprite = origin;
		originSprite.setAnchor(boardTopLeft.x + halfBoardWidth, boardTopLeft.y + halfBoardHeight);
	}

	/**
	 * Set the stage listener.
	 * 
	 * @param aStageListener
	 *            the stage listener
	 */
	public final void setStageListener(SpriteGroup aStageListener) {
		this.stageListener = aStageListener;
	}

	/**
	 * Sets the sound player.
	 * 
	 * @param soundPlayer
	 *            the sound player
	 */
	public final void setSoundPlayer(BaseSoundManager soundPlayer) {
		this.soundPlayer = soundPlayer;
	}

	/**
	 * Sets the controls.
	 * 
	 * @param ambience
	 *            the ambience knob
	 * @param guideSprite
	 *            the guide sprite
	 * @param effectLoop
	 *            the effect loop button
	 */
	public final void setControls(RotaryKnob ambience, SpriteSnapshot guideSprite, ToggleButton effectLoop) {
		this.ambience = ambience;
		this.effectLoop = effectLoop;
		this.guideSprite = guideSprite;
	}

	/**
	 * Sets the zones.
	 * 
	 * @param zones
	 *            the zones
	 */
	public final void setZones(ZoneTrigger[] zones) {
		this.zones = zones;
		if (this.zones == null) {
			zoneCount = 0;
		} else {
			zoneCount = this.zones.length;
		}
	}

	/**
	 * Sets the nodes.
	 * 
	 * @param planets
	 *            the new nodes
	 */
	public final void setNodes(final PlanetType[] planets) {
		nodeCount = 0;
		if (planets != null) {
			nodes = planets;
			nodeCount = nodes.length;
		}
	}

	/**
	 * Set the pickups.
	 * 
	 * @param buildings
	 *            the buildings
	 */
	public final void setPickups(final BuildingObject[] buildings) {
		pickupCount = 0;
		specialPickupCount = 0;
		if (buildings != null) {
			pickups = buildings;
			pickupCount = buildings.length;
			// count the special pickups
			for (int i = 0; i < pickupCount; i++) {
				if (pickups[i].buildingType == 4) {
					specialPickupCount++;
				}
			}
			// if there are special pickups, collect them
			if (specialPickupCount > 0) {
				specialPickups = new BuildingObject[specialPickupCount];
				int j = 0;
				for (int i = 0; i < pickupCount; i++) {
					if (pickups[i].buildingType == 4) {
						specialPickups[j] = pickups[i];
						j++;
					}
				}
			}
		}
	}

	/**
	 * Sets the passengers.
	 * 
	 * @param passengers
	 *            the passengers
	 */
	public final void setPassengers(Vehicle[] passengers) {
		passengerCount = 0;
		if (passengers != null) {
			this.passengers = passengers;
			passengerCount = passengers.length;
		}
	}

	/**
	 * Sets the vehicles.
	 * 
	 * @param vehicles
	 *            the vehicles
	 */
	public final void setVehicles(MoonSprite[] vehicles) {
		vehicleCount = 0;
		if (vehicles != null) {
			this.vehicles = vehicles;
			vehicleCount = vehicles.length;
		}
	}

	/**
	 * Tick.
	 * 
	 * @param time
	 *            the game time
	 */
	public final void tick(long time) {
		// calculate the elapsed frame time
		if (lastFrameTime == 0L) {
			// On the first tick after update(), exactly one 16 ms frame is treated as elapsed
			// rather than the whole game time. Node and segment tracking restart so the first
			// recorded landing is detected.
			lastFrameTime = time - 16L;
			lastNodeIndex = -1;
			lastSegmentIndex = 0;
		}
		long frameDelta = time - lastFrameTime;
		lastFrameTime = time;
		short hookIndex = -1;
		boolean skipAction = isPlaying();
		int atStationIndex = -1;
		boolean launched = false;

		// read the recorded frame when not playing live
		if (!isLiveMode() && skipAction) {
			// The search starts from the last segment. A result of -1 is also stored in
			// lastSegmentIndex, and that later stops the replay with reason 3 or 4.
			int newSegment = timeline.insertEntry((int) time, lastSegmentIndex, frameRead);
			if (newSegment != lastSegmentIndex) {
				lastSegmentIndex = newSegment;
				// past the end of the recording, hold the last frame
				if (newSegment == -1) {
					// The guard keeps an empty timeline from indexing entry -1. Otherwise the last
					// recorded frame is held.
					if (timeline.count > 0) {
						timeline.entries[timeline.count - 1].copyTo(frameRead);
					}
				}
			}
			taxi.entity.setPosition(frameRead.posX, frameRead.posY);
			taxi.turning = frameRead.active;
			taxi.entity.rotation = frameRead.angle;
			currentNode = frameRead.timer;
			taxi.setFare(frameRead.frameIndex);
			stamina = frameRead.score;
			phase = frameRead.speed;
			if (phase == 3 || phase == 1) {
				specialMode = true;
			}
			// The recorded pickup is applied only while the taxi carries no passenger, so pickUp
			// runs once per pickup. hookIndex then forces the same pickup further down.
			if (frameRead.hp != -1 && !taxi.hasPassenger()) {
				hookIndex = frameRead.hp;
				taxi.pickUp(frameRead.hp, passengers[frameRead.hp].level);
			}
			// compare with the last frame to detect landings and launches
			if (lastNodeIndex == -1 && frameRead.timer != -1) {
				atStationIndex = currentNode;
			} else if (lastNodeIndex != -1 && frameRead.timer == -1) {
				launched = true;
			}
			if (scripted) {
				ambience.setAngle(frameRead.angle);
				if (effectLoop != null) {
					effectLoop.setToggled(taxi.turning);
				}
			}
			lastNodeIndex = frameRead.timer;
		}

		float driverX = taxi.entity.getPositionX();
		float driverY = taxi.entity.getPositionY();
		// if out of bounds
		if (panStart == 0L && !bounds.contains(driverX, driverY)) {
			// turn towards the center of the map
			float newAngle = MathUtil.angleOf(activeLevel.worldX / 2.0F - taxi.entity.getPositionX(),
					activeLevel.worldY / 2.0F - taxi.entity.getPositionY());
			// The taxi is steered towards the world center at speed 0.05, and the penalty is
			// deducted once per exit.
			MathUtil.fromAngle(newAngle, 0.05F, point);
			taxi.position.set(point);
			float dx = taxi.entity.getPositionX();
			float dy = taxi.entity.getPositionY();
			if (dx > activeLevel.worldX + 50.0F) {
				dx = activeLevel.worldX + 50.0F;
			} else if (dx < -50.0F) {
				dx = -50.0F;
			}
			if (dy > activeLevel.worldY + 50.0F) {
				dy = activeLevel.worldY + 50.0F;
			} else if (dy < -50.0F) {
				dy = -50.0F;
			}
			taxi.entity.setPosition(dx, dy);
			if (taxi.turning) {
				recenter = true;
				taxi.turning = false;
			}
			panStart = time;
			taxi.deductPenalty();
			taxi.entity.rotation = newAngle;
		} else {
			if (clock != null) {
				clock.update(time);
			}
			// if the taxi is flying with a fare
			if (taxi.turning && taxi.hasFare()) {
				taxi.entity.setFrame((int) time % 3 + 1);
				if (clock != null && (nextAnnounceTime == 0L || time > nextAnnounceTime)) {
					// The announced point lies 32 units behind the taxi's heading.
					MathUtil.fromAngle((taxi.entity.rotation + 180.0F) % 360.0F, 32.0F, point);
					point.x += taxi.entity.getPositionX();
					point.y += taxi.entity.getPositionY();
					clock.fire(time, point);
					// The next announcement comes 1.8 frame durations later, for example 180 ms
					// when frameDuration is 100.
					nextAnnounceTime = (long) (frameDuration * 1.8) + time;
				}
				// if the taxi was on a node or just launched
				if (currentNode != -1 || launched) {
					currentNode = -1;
					jumpEnded = true;
					// currentNode was just set to -1, so the camera mode gets -1.
					feedback.setMode(0, currentNode, false);
					// The taxi cannot land for 260 ms after leaving a node, so it cannot land
					// again on the planet it just left. The landing check requires time >
					// nextEligibleTime.
					nextEligibleTime = 260L + time;
				}
				if (isLiveMode()) {
					taxi.deductFare(frameDelta);
					// The fuel first falls below the HUD's low-fuel mark: the low-fuel prompt.
					if (!lowFuelPrompted && taxi.getFarePercent() < 30) {
						lowFuelPrompted = true;
						dialogs.showPrompt(2);
					}
				}
				// The alarm plays once per flight with a fare, is never started after a stop
				// reason has set stopping, and is re-armed when the fare flight ends.
				if (!alarmPlayed && !stopping) {
					soundPlayer.queueEffect(11);
					alarmPlayed = true;
				}
			} else {
				taxi.entity.setFrame(0);
				if (alarmPlayed) {
					soundPlayer.stopEffect(11);
					alarmPlayed = false;
					nextAnnounceTime = 0L;
				}
			}

			// find the nearest planet
			float targetDist = 999999.0F;
			int targetIndex = -1;
			float distance;
			for (int planetIndex = 0; planetIndex < nodeCount; planetIndex++) {
				distance = MathUtil.distance(driverX, driverY, nodes[planetIndex].offsetX, nodes[planetIndex].offsetY);
				if (distance < targetDist) {
					targetIndex = planetIndex;
					targetDist = distance;
				}
			}

			// get the corners of the taxi using the rotation
			MathUtil.rotatedCorners(TaxiMetrics.cornerRadius, taxi.entity.rotation, TaxiMetrics.cornerSpread,
					TaxiMetrics.cornerOffset, topLeftCorner, topRightCorner, bottomLeftCorner, bottomRightCorner);
			if (guideSprites != null && targetIndex != -1) {
				// update the corners of the guides relative to the taxi
				for (int i = 0; i < 4; i++) {
					distance = corners[i].x * SpriteSnapshot.getZoom();
					float heading = corners[i].y * SpriteSnapshot.getZoom();
					guideSprites[i].setAnchor(distance + taxi.entity.getAnchorX(), heading + taxi.entity.getAnchorY());
				}
				// update the location of the line to the planet
				float ratio = (targetDist - nodes[targetIndex].radius) / targetDist;
				distance = taxi.entity.getAnchorX() + (nodes[targetIndex].offsetX - taxi.entity.getPositionX()) * ratio
						* SpriteSnapshot.getZoom();
				float heading = taxi.entity.getAnchorY();
				heading = ratio * (nodes[targetIndex].offsetY - taxi.entity.getPositionY()) * SpriteSnapshot.getZoom()
						+ heading;
				guideSprites[4].setAnchor(distance, heading);
			}

			final boolean pickupClose = targetDist < nodes[targetIndex].outerRadius + 25.0F;

			// if not close, don't warn
			if (!pickupClose) {
				warning = false;
			}

			if (!isLiveMode()) {
				if (atStationIndex != -1) {
					// land the taxi using the recorded data
					launchToNode(atStationIndex, taxi.entity.rotation);
				}
			} else {
				// if flying and near a planet
				if (currentNode == -1 && pickupClose && nodes[targetIndex].visible && time > nextEligibleTime) {
					int hits = 0;
					for (int i = 0; i < 4; i++) {
						// check if the corner hits the planet
						distance = MathUtil.distance(corners[i].x + driverX, corners[i].y + driverY,
								nodes[targetIndex].offsetX, nodes[targetIndex].offsetY);
						if (distance > nodes[targetIndex].radius) {
							continue;
						}
						hits++;
						warning = true;
						float angle = MathUtil.angleOf(driverX - nodes[targetIndex].offsetX,
								driverY - nodes[targetIndex].offsetY);
						// land if the taxi is facing away from the planet
						if (MathUtil.anglesClose(taxi.entity.rotation, angle)) {
							launchToNode(targetIndex, angle);
							break;
						}
						// When two or more corners touch and the steering points back towards the
						// planet, the steering is turned to point outward.
						if (hits > 1 && MathUtil.anglesClose(
								(MathUtil.angleOf(taxi.position.x, taxi.position.y) + 180.0F) % 360.0F, angle)) {
							easeAim(angle);
						}
						// The first touching corner is remembered. Touches by other corners also
						// turn the steering outward.
						if (aimAssistStart == -1) {
							aimAssistStart = i;
							aimAssistActive = true;
						}
						if (aimAssistStart != i) {
							easeAim(angle);
						}
						// The corner hit turns the heading by (2 - angleDifference / 360) * 8
						// degrees. At a difference of 90 that is (1 - 0.25 + 1) * 8 = 14. Corners
						// 1 and 2 turn it the opposite way from corners 0 and 3.
						float newMove = (1.0F - MathUtil.angleDifference(angle, taxi.entity.rotation) / 360.0F + 1.0F) * 8.0F;
						switch (i) {
						case 1:
						case 2:
							newMove = -newMove;
							break;
						default:
							break;
						}
						// The bump sound is throttled to once per 250 ms, at a random pitch from
						// 0.75 to 1.75.
						if (time > lastSoundTime + 250L) {
							float newPitch = 0.75F + random.nextFloat();
							soundPlayer.setRate(newPitch);
							soundPlayer.queueEffect(0);
							lastSoundTime = time;
						}
						turnStep = newMove;
						taxi.entity.rotation += newMove;
					}
					// With no corner touching, the last turn step fades out over 100 ms. The fade
					// is started at time - 16 so this frame already gets a value. Clearing
					// aimAssistStart starts it only once, and assist ends when the fade finishes.
					if (hits == 0) {
						warning = false;
						if (aimAssistActive) {
							if (aimAssistStart != -1) {
								easeTimer.init(100L, turnStep, 0.0F);
								easeTimer.start(time - 16L, time - 16L + 100L);
							}
							if (!easeTimer.isDone(time)) {
								taxi.entity.rotation += easeTimer.getValue(time);
							} else {
								aimAssistActive = false;
							}
							aimAssistStart = -1;
						}
					}
				}

				// check the vehicles orbiting the nearest planet
				if (currentNode == -1) {
					MathUtil.squareAround(driverX, driverY, TaxiMetrics.searchSize, searchArea);
					int hits = 0;
					for (int vehicleIndex = 0; vehicleIndex < vehicleCount; vehicleIndex++) {
						final MoonSprite vehicle = vehicles[vehicleIndex];
						// Only vehicles of the nearest planet inside the search square around the
						// taxi are checked.
						if (vehicle.planet != nodes[targetIndex] || !searchArea.contains(vehicle.lastX, vehicle.lastY)) {
							continue;
						}
						// The moon moves along its orbit's tangent, a quarter turn from its angle.
						MathUtil.fromAngle((vehicle.angle + (vehicle.moving ? 90.0F : 270.0F)) % 360.0F,
								vehicle.angularStep, vehicleDrift);
						float a1 = driverX - vehicle.lastX;
						float b1 = driverY - vehicle.lastY;
						boolean outerHit;
						boolean vehicle2;
						// push the taxi away when it is too close
						if (MathUtil.length(a1, b1) < 26.0F) {
							float pushX = a1 / 300.0F;
							float pushY = b1 / 300.0F;
							// If the taxi moves the same way as the vehicle and the vehicle is not
							// heading at it, the x push is divided by 9.
							if (MathUtil.sameDirection(taxi.position.x, taxi.position.y, vehicleDrift.x,
									vehicleDrift.y) && !MathUtil.sameDirection(vehicleDrift.x, vehicleDrift.y, a1, b1)) {
								pushX = pushX / 3.0F / 3.0F;
							}
							taxi.position.x = pushX;
							taxi.position.y = pushY;
							outerHit = true;
							vehicle2 = true;
						} else {
							outerHit = false;
							vehicle2 = false;
						}
						if (!aimAssistActive && grabIndex == -1) {
							// find the nearest corner of the taxi
							float nearestDistance = 999999.0F;
							int nearestCorner = -1;
							float offsetSize = 24.0F;
							for (int i = 0; i < 4; i++) {
								float distance1 = MathUtil.distance(corners[i].x + driverX, corners[i].y + driverY,
										vehicle.lastX, vehicle.lastY);
								// A corner counts if it lies within the vehicle's radius2. After a
								// push, every corner counts.
								if ((outerHit || !(distance1 > vehicle.radius2)) && distance1 < nearestDistance) {
									nearestDistance = distance1;
									nearestCorner = i;
								}
							}
							if (nearestCorner != -1) {
								if (grabIndex == -1) {
									grabIndex = nearestCorner;
									hits = 1;
								}
								// The turn grows with the speed difference: 24 degrees per 0.3. A
								// difference of 0.15 turns 12 degrees.
								float percentage = MathUtil.length(vehicleDrift.x - taxi.position.x,
										vehicleDrift.y - taxi.position.y) / 0.3F;
								float newMove = offsetSize * percentage;
								switch (nearestCorner) {
								case 1:
								case 2:
									newMove = -newMove;
									break;
								default:
									break;
								}
								if (vehicle2 || hits != 0 && percentage > 0.0F) {
									float newPitch = 0.85F + random.nextFloat() / 10.0F;
									soundPlayer.setRate(newPitch);
									soundPlayer.queueEffect(0);
									lastSoundTime = time;
								}
								turnStep = newMove;
								taxi.entity.rotation += newMove;
							}
						}
						// At most one vehicle grabs the taxi per frame.
						if (hits != 0) {
							break;
						}
					}
					// A grab fades the last turn step out over 350 ms. grabIndex stays set until
					// the fade ends, which blocks new grabs.
					if (grabIndex != -1) {
						if (hits != 0) {
							easeTimer.init(350L, turnStep, 0.0F);
							easeTimer.start(time - 16L, time - 16L + 350L);
						}
						if (!easeTimer.isDone(time)) {
							taxi.entity.rotation += easeTimer.getValue(time);
						} else {
							grabIndex = -1;
						}
					}
				}
			}

			// check the actions of the current route
			boolean levelCleared = false;
			if (!isLiveMode() || taxi.hasPassenger()) {
				actionCheck: {
					boolean pause = isPlaying();
					final short pickup = taxi.getPickupStop();
					Vehicle passenger;
					if (pickup != -1) {
						passenger = passengers[pickup];
					} else {
						passenger = null;
					}
					final Action targetStop = taxi.getTargetStop();
					final short stop = taxi.getStop();
					if (passenger != null) {
						if (taxi.isWaiting()) {
							float x1;
							float x2;
							// calculate the offset to the stop
							if (targetStop.targetType == 0) {
								x1 = nodes[targetStop.targetIndex].offsetX - taxi.entity.getPositionX();
								x2 = nodes[targetStop.targetIndex].offsetY - taxi.entity.getPositionY();
							} else {
								x1 = vehicles[targetStop.targetIndex].lastX - taxi.entity.getPositionX();
								x2 = vehicles[targetStop.targetIndex].lastY - taxi.entity.getPositionY();
							}
							final float distance2 = MathUtil.length(x1, x2);
							switch (targetStop.kind) {
							case 1:
								// hold still near the stop
								if (currentNode == -1 && distance2 < targetStop.range) {
									if (taxi.elapsed == 0L) {
										taxi.elapsed = time;
										actionSprite.setFrame(1);
										if (isLiveMode()) {
											gaugeSprite.shown = true;
											gaugeSprite.setFrame(0);
											phase = 1;
										}
									} else {
										long tempTimer = time - taxi.elapsed;
										if (tempTimer < targetStop.holdTime && (isLiveMode()
												|| stop == frameRead.ammo && (!specialMode || phase != 2))) {
											if (isLiveMode()) {
												gaugeSprite.setFrame((int) ((float) tempTimer / targetStop.holdTime * 8.0F));
											}
										} else {
											queueNextAnimation();
											if (isLiveMode()) {
												phase = 2;
												gaugeSprite.shown = false;
												gaugeSprite.setFrame(0);
											} else {
												specialMode = false;
											}
										}
									}
								}
								break;
							case 2: {
								// circle around the stop
								float angle = MathUtil.angleOf(-x1, -x2);
								if (distance2 < targetStop.range || !isLiveMode() && phase == 4) {
									if (taxi.elapsed == 0L) {
										taxi.elapsed = time;
										taxi.prevValue = angle;
										taxi.lastValue = -1.0F;
										launching = true;
										soundPlayer.queueEffect(10);
										if (isLiveMode()) {
											phase = 3;
										}
										positionSprite(taxi.lastStop, targetStop.targetIndex, targetStop.range,
												dashSprite, 185.0F);
										dashSprite.rotation = angle;
									} else {
										final float checkAngle;
										// A lastValue of -1 means no angle has been tracked since
										// the lap started. The comparison then uses the start
										// angle, and the attack and charge sprites are set up only
										// on that frame.
										if (taxi.lastValue == -1.0F) {
											actionSprite.shown = false;
											checkAngle = taxi.prevValue;
										} else {
											checkAngle = taxi.lastValue;
										}
										// check what direction we are going
										final boolean finished = MathUtil.signedAngleDifference(angle, checkAngle) > 0.0F;
										if (taxi.lastValue == -1.0F) {
											taxi.finished = finished;
											attackSprite.rotation = angle;
											positionSprite(taxi.lastStop, targetStop.targetIndex, targetStop.range,
													attackSprite, 72.5F);
											if (isLiveMode()) {
												attackSprite.setFrame(finished ? 0 : 1);
											} else {
												attackSprite.setFrame(2);
											}
											chargeSprite.shown = true;
										}
										chargeSprite.rotation = (180.0F + angle) % 360.0F;
										chargeSprite.setPosition(taxi.entity.getPositionX(), taxi.entity.getPositionY());
										chargeSprite.setFrame((int) (time % 3L));
										chargeSprite.drawScale = distance2 / 216.0F;
										// only track the angle while going the same way,
										// complete once the start angle is passed
										if (taxi.finished == finished) {
											// In replay, completion follows the recording: the lap
											// is done once the recorded stop (ammo) differs from
											// the current stop. Live, the lap is done when the
											// angle crosses the start angle in the chosen
											// direction. With a start of 90 and direction true, a
											// last value of 85 and a new angle of 95 completes the
											// lap.
											if (!isLiveMode() && (stop != frameRead.ammo || specialMode && phase == 4)
													|| taxi.lastValue != -1.0F && finished
															&& taxi.lastValue < taxi.prevValue && angle > taxi.prevValue
													|| !finished && taxi.lastValue > taxi.prevValue
															&& angle < taxi.prevValue) {
												queueNextAnimation();
												if (isLiveMode()) {
													phase = 4;
												} else {
													specialMode = false;
												}
												endAction(true);
											} else {
												taxi.lastValue = angle;
											}
										}
									}
								}
								break;
							}
							default:
								break;
							}
							// if out of range, cancel the action
							if (distance2 >= targetStop.range && taxi.elapsed != 0L) {
								actionSprite.setFrame(0);
								endAction(false);
								specialMode = false;
								if (isLiveMode()) {
									gaugeSprite.shown = false;
									gaugeSprite.setFrame(0);
									phase = 0;
								}
							}
						}
						// only a drop off at the current node goes on
						if (targetStop.kind != 0 || taxi.getCurrentY() != currentNode) {
							break actionCheck;
						}
						queuedAnim = -1;
						endAction(true);
						hideAimSprite();
						if (pause) {
							if (isLiveMode()) {
								phase = 0;
								int timer = passenger.progressAt(lastCatchTime, time);
								lastSwipeTime = time;
								bonus = timer;
								int previous = stamina;
								// The score adds the passenger's progress value and the combo to
								// the stamina.
								stamina = timer + combo + previous;
							}
							lastCatchTime = 0L;
							soundPlayer.queueEffect(8);
						}
						passenger.launch(nodes[currentNode], time, taxi.entity.rotation);
						taxi.reset();
					}
					if (pause) {
						boolean gameOver = true;
						for (int passengerIndex1 = 0; passengerIndex1 < passengerCount; passengerIndex1++) {
							if (passengers[passengerIndex1].active) {
								gameOver = false;
								break;
							}
						}
						if (!isLiveMode()) {
							// Replays stop when every passenger is delivered or the recording has
							// run out: reason 4 when scripted, otherwise 3.
							if (gameOver || lastSegmentIndex == -1) {
								if (scripted) {
									setStopReason(4);
								} else {
									setStopReason(3);
								}
							}
						} else if (gameOver) {
							// all passengers delivered, award the time left
							levelCleared = true;
							recordPending = true;
							// The remaining whole seconds are worth 20 points each. A limit of
							// 120000 at time 90500 leaves 29 s, for 580 points.
							secondsLeft = (int) ((timeLimit - time) / 1000.0F);
							penalty = secondsLeft * 20;
							stamina += penalty;
							setStopReason(0);
						}
					}
				}
			}

			if (!levelCleared) {
				if (currentNode == -1) {
					if (taxi.isPickedUp()) {
						soundPlayer.stopEffect(1);
						taxi.stopTiming();
						chainSprite.shown = false;
					}
				} else if (taxi.isPickedUp()) {
					// Stamina drains by 0.15 per millisecond and is clamped at 0. A 16 ms frame
					// takes 2 (2.4 truncated).
					stamina = (int) (stamina - frameDelta * 0.15F);
					if (stamina < 0) {
						stamina = 0;
					}
					if (stamina != 0 && !taxi.checkComplete() && isPlaying()) {
						// update the chain while still running
						taxi.tick(time);
						chainSprite.update(time);
					} else {
						soundPlayer.stopEffect(1);
						chainSprite.shown = false;
					}
				} else if (!taxi.isFareFull() && isPlaying()) {
					for (int i = 0; i < specialPickupCount; i++) {
						BuildingObject monster = specialPickups[i];
						// if the taxi faces a special pickup on this planet
						if (monster.planetIndex == currentNode && MathUtil.angleDifference(monster.angle, taxi.entity.rotation) < 10.0F) {
							if (stamina == 0) {
								if (jumpRequested) {
									soundPlayer.queueEffect(12);
								}
								break;
							}
							final PlanetType planet = nodes[currentNode];
							// The taxi is placed 30 units above the surface and faces the pickup.
							MathUtil.pointOnCircle(monster.angle, planet.radius + 30.0F, planet.offsetX, planet.offsetY, point);
							taxi.entity.setPosition(point.x, point.y);
							taxi.entity.rotation = monster.angle;
							taxi.syncTo(time);
							chainSprite.setBaseTime(time);
							chainSprite.setFrame(0);
							chainSprite.shown = true;
							soundPlayer.queueEffect(1);
							break;
						}
					}
				}
			}
			// A taxi that sits on a node with no fare left and no pickup running ends the level
			// with reason 2.
			if (!replaying && !levelCleared && skipAction && !taxi.hasFare() && currentNode != -1 && !taxi.isPickedUp()) {
				setStopReason(2);
			}

			boolean pause = isPlaying();
			// find the waiting passenger the taxi faces
			float vehicleDistance = 360.0F;
			short vehicleIndex1 = -1;
			for (int i = 0; i < passengerCount; i++) {
				Vehicle passenger = passengers[i];
				if (pause) {
					// On the landing frame, active passengers on that node stop and turn to the
					// taxi. After a launch they move again.
					if (jumpRequested && currentNode == passenger.planetIndex && !taxi.hasPassenger() && passenger.active) {
						passenger.halted = true;
						passenger.setHeading(time, taxi.entity.rotation);
					} else if (jumpEnded) {
						passenger.halted = false;
					}
				}
				passenger.update(time, false);
				// move the labels of the passenger
				float offset2 = passenger.currentOffset(time);
				MathUtil.fromAngle(passenger.angle, offset2, point);
				passengers[i].sprite.setPosition(passenger.planet.offsetX + point.x, passenger.planet.offsetY + point.y);
				MathUtil.fromAngle(passenger.angle - 5.0F, offset2 + 42.0F, point);
				passengers[i].sprite2.setPosition(passenger.planet.offsetX + point.x, passenger.planet.offsetY + point.y);
				if (pause) {
					if (isLiveMode()) {
						if (targetIndex == passenger.planetIndex && passenger.pulsing && !taxi.hasPassenger()) {
							passenger.pulsing = false;
							soundPlayer.queueEffect(passenger.offset);
						}
						if (currentNode != -1 && passenger.active) {
							float check = MathUtil.angleDifference(passenger.angle, taxi.entity.rotation);
							if (!isStopped() && currentNode == passenger.planetIndex && !taxi.hasPassenger() && check < vehicleDistance) {
								vehicleIndex1 = (short) i;
								vehicleDistance = check;
							}
						}
					} else if (hookIndex != -1) {
						vehicleDistance = 2.0F;
						vehicleIndex1 = hookIndex;
					}
				}
			}
			if (pause) {
				// pick up the passenger
				if (hookIndex != -1 || currentNode != -1 && vehicleDistance < 4.0F) {
					nearestPassenger = passengers[vehicleIndex1];
					combo = nearestPassenger.getDuration();
					nearestPassenger.updateOrbitRadius();
					lastCatchTime = time;
					final int delay = nearestPassenger.level.getLastStopDelay();
					taxi.pickUp(vehicleIndex1, nearestPassenger.level);
					animIndex = delay;
					lastTargetType = 0;
					// if there are stops, then set the first one
					if (nearestPassenger.level.stopCount > 0) {
						final Action policies = nearestPassenger.level.stops[0];
						if (policies.targetType == 1) {
							overrideNode = policies.targetIndex;
							lastTargetType = 1;
						} else if (policies.targetType == 0) {
							animIndex = policies.targetIndex;
						}
					}
					queuedAnim = animIndex;
					// This decrements the waiting count that drives the marker frame of the node.
					nodeCounts[nearestPassenger.planetIndex]--;
					soundPlayer.queueEffect(4);
				}
				if (jumpEnded) {
					jumpEnded = false;
				}
				if (jumpRequested) {
					jumpRequested = false;
				}
			}

			// out of time
			if (skipAction && isLiveMode() && (taxi.hasPassenger() && getTimeRemaining() < 0.0F || time > timeLimit)) {
				setStopReason(1);
				taxi.turning = false;
			}

			for (int i = 0; i < vehicleCount; i++) {
				vehicles[i].update(time, true);
			}

			// animate the special pickups
			try {
				for (int i = 0; i < specialPickupCount; i++) {
					SpriteSnapshot sprite2 = specialPickups[i].sprite;
					// This is a 5120 ms cycle of 16 steps of 320 ms. Steps 0 to 11 show frames 0
					// to 5, two steps each. Steps 12 and 13 show frame 4, and 14 and 15 show frame
					// 5. At time 4000 the step is 12, so the frame is 4.
					int frameIndex = (int) (time % 5120L) / 320;
					int frame;
					if (frameIndex < 12) {
						frame = frameIndex / 2;
					} else {
						switch (frameIndex) {
						case 12:
						case 13:
							frame = 4;
							break;
						default:
							frame = 5;
							break;
						}
					}
					sprite2.setFrame(frame);
				}
			} catch (ArrayIndexOutOfBoundsException e1) {
				throw e1;
			}

			// highlight the planet of the next stop
			final int pickupVehicle = queuedAnim;
			for (int i = 0; i < nodeCount; i++) {
				alignOverlay(markerSprites[i], nodes[i].scene);
				if (pickupVehicle == i) {
					// Nodes of type 40 or above get frame 1 when targeted and never show waiting
					// fares.
					if (nodes[i].type >= 40) {
						markerSprites[i].setFrame(1);
					} else {
						markerSprites[i].setFrame(2);
					}
					if (!replaying) {
						int nextStop = taxi.stopIndex == -1 ? -1 : taxi.route.stops[taxi.stopIndex].targetType;
						int destinationIndex = taxi.getCurrentY();
						if (destinationIndex != -1) {
							if (nextStop == 0) {
								targetX = nodes[destinationIndex].offsetX;
								targetY = nodes[destinationIndex].offsetY;
							} else {
								targetX = vehicles[destinationIndex].lastX;
								targetY = vehicles[destinationIndex].lastY;
							}
						}
						aimIndicator.shown = true;
						updateAimIndicator();
					}
				} else {
					// show if a fare is waiting at the planet
					if (nodes[i].type < 40) {
						markerSprites[i].setFrame(nodeCounts[i] == 0 ? 0 : 1);
					}
					aimIndicator.shown = false;
				}
			}
			alignOverlay(targetSprite, taxi.entity);

			// blink the taxi after it was put back in bounds
			if (panStart != 0L) {
				// The taxi blinks for 2500 ms, visible in the second half of every 200 ms.
				if (time < panStart + 2500L) {
					taxi.entity.shown = time % 200L > 100L;
				} else {
					panStart = 0L;
					taxi.entity.shown = true;
				}
			}

			// if there are any queued animations
			if (animIndex != -1 || overrideNode != -1) {
				int targetY;
				if (overrideNode != -1) {
					targetY = overrideNode;
				} else {
					targetY = animIndex;
				}
				taxi.lastStop = lastTargetType;
				boolean positioned;
				if (taxi.isWaiting()) {
					positionSprite(taxi.lastStop, targetY, taxi.getTargetStop().range, actionSprite, 72.5F);
					Action policies = taxi.getTargetStop();
					// Circle stops, and hold stops at planets, do not move the aim sprite.
					if (policies.kind == 2 || policies.kind == 1 && policies.targetType == 0) {
						positioned = false;
					} else {
						positioned = true;
					}
				} else {
					positioned = true;
				}
				if (positioned) {
					final int targetType = lastTargetType;
					float heightOffset = 1.0F;
					float targetX2;
					float targetY2;
					if (targetType == 0) {
						PlanetType planet = nodes[targetY];
						// The aim size depends on the target: planet types 10 to 19 use 1.379,
						// types 20 to 39 use 1.766, other planets 1, and vehicles 0.234. The size
						// is doubled when the texture scale is 1.
						if (planet.type >= 10) {
							if (planet.type < 20) {
								heightOffset = 1.3793104F;
							} else if (planet.type < 40) {
								heightOffset = 1.7655172F;
							}
						}
						targetX2 = planet.scene.getPositionX();
						targetY2 = planet.scene.getPositionY();
					} else if (targetType == 1) {
						MoonSprite ship = vehicles[targetY];
						heightOffset = 0.23448277F;
						targetX2 = ship.sprite.getPositionX();
						targetY2 = ship.sprite.getPositionY();
					} else {
						targetX2 = 0.0F;
						targetY2 = 0.0F;
					}
					aimSprite.drawScale = SpriteSnapshot.getTextureScale() == 1.0F ? heightOffset * 2.0F : heightOffset;
					aimSprite.setPosition(targetX2, targetY2);
					aimSprite.paused = false;
				}
			}
			if (taxi.hasPassenger()) {
				if (taxi.lastStop == 1) {
					// follow the vehicle of the stop
					int ships = taxi.getTargetX();
					if (ships != -1) {
						targetX = vehicles[ships].sprite.getPositionX();
						targetY = vehicles[ships].sprite.getPositionY();
						aimSprite.setPosition(targetX, targetY);
						actionSprite.setPosition(targetX, targetY);
					}
				}
				aimSprite.update(time);
			}
			updateAimIndicator();

			// spin the planets that have a variant
			for (int i = 0; i < nodeCount; i++) {
				if (nodes[i].hasVariant) {
					// Variant planets spin once per second, from 360 down to 0 degrees. At 250 ms
					// the angle is 270.
					float elapsedTime = (time - startTime) % 1000L;
					nodes[i].scene.rotation = (1000.0F - elapsedTime) / 1000.0F * 360.0F;
				}
			}

			// apply the drift
			if (isLiveMode() && (taxi.position.x != 0.0F || taxi.position.y != 0.0F)) {
				float offsetX = taxi.position.x * frameDelta;
				float offsetY = taxi.position.y * frameDelta;
				taxi.entity.translate(offsetX, offsetY);
			}

			// fade the board as the taxi approaches a planet
			float distance2 = targetDist - nodes[targetIndex].radius;
			// Overlay alpha is 1.0 within 80 units of the planet surface and 0.58824 at 140 units
			// or more, linear in between. At 110 units it is 0.41176 * 0.5 + 0.58824, about 0.794.
			if (!(distance2 >= 140.0F) && startTime != 0L) {
				if (startTime != 0L) {
					SpriteSnapshot.setOverlayAlpha(0.41175997F - (distance2 <= 80.0F ? 0.0F
							: distance2 >= 140.0F ? 1.0F : (distance2 - 80.0F) / 60.0F) * 0.41175997F + 0.58824F);
				}
			} else {
				SpriteSnapshot.setOverlayAlpha(0.58824F);
			}

			// Queued animations last one frame only.
			animIndex = -1;
			overrideNode = -1;

			// record every other frame while playing live
			if (skipAction && isLiveMode()) {
				if (recordRequested || recordPending || recordToggle) {
					recordPending = false;
					StateSnapshot frame = timeline.entries[timeline.count++];
					if (frame != null) {
						frame.kind = (int) time;
						frame.posX = (short) (int) taxi.entity.getPositionX();
						frame.posY = (short) (int) taxi.entity.getPositionY();
						frame.angle = (short) (int) taxi.entity.rotation;
						frame.frameIndex = taxi.getFareInt();
						frame.speed = phase;
						frame.timer = (short) currentNode;
						frame.score = stamina;
						frame.hp = taxi.getPickupStop();
						frame.active = taxi.turning;
						frame.ammo = taxi.getStop();
					}
				}
				// The toggle flips every live frame, so without a request only every other frame
				// is written. recordPending forces the frame after the level is cleared.
				recordToggle = !recordToggle;
			}

			if (scripted && triggerCount > 0) {
				// triggerIndex is -1 after update(), so the first tick moves it to 0. Triggers
				// fire in order once time reaches their id, and the next one waits for
				// advanceTrigger().
				if (triggerIndex == -1) {
					triggerIndex++;
				}
				if (!triggerFired && triggerIndex < triggerCount && time >= triggers[triggerIndex].id) {
					triggerFired = true;
					dialogs.showMessage(triggers[triggerIndex].name);
				}
			}
			if (zoneCount > 0 && !zoneFired && zoneIndex < zoneCount) {
				final ZoneTrigger zone = zones[zoneIndex];
				// A zone fires when the passenger state, the nearest planet and the distance all
				// match.
				if (taxi.hasPassenger() == zone.withPassenger && targetIndex == zone.node && targetDist < zone.maxDistance) {
					zoneFired = true;
					zoneFired = true;
					dialogs.showMessage(zones[zoneIndex].message);
				}
			}
		}
	}

	/**
	 * Sets the aim indicator.
	 * 
	 * @param aimIndicator
	 *            the new aim indicator
	 */
	public final void setAimIndicator(Sprite aimIndicator) {
		this.aimIndicator = aimIndicator;
	}

	/**
	 * Checks if ready.
	 * 
	 * @return the ready flag
	 */
	public final boolean isReady2() {
		return ready;
	}

	/**
	 * Gets the timeline.
	 * 
	 * @return the timeline
	 */
	public final ScoreTable getTimeline() {
		return timeline;
	}

	/**
	 * Sets the gauge sprite.
	 * 
	 * @param launchGauge
	 *            the gauge sprite
	 */
	public final void setGaugeSprite(Sprite launchGauge) {
		this.gaugeSprite = launchGauge;
	}

	/**
	 * Move past the shown trigger message.
	 */
	public final void advanceTrigger() {
		// A fired trigger is advanced before a fired zone, and only one per call.
		if (triggerFired) {
			triggerIndex++;
			triggerFired = false;
		} else if (zoneFired) {
			zoneIndex++;
			zoneFired = false;
		}
	}

	/**
	 * Gets the track.
	 * 
	 * @return the track
	 */
	public final LevelConfig getTrack() {
		return activeLevel;
	}

	/**
	 * Resets the level.
	 */
	@Override
	public final void reset() {
		// count the waiting passengers per node
		if (nodeCount > 0 && passengerCount > 0) {
			// Counts are rebuilt on every reset. Each passenger's node must be below nodeCount.
			nodeCounts = new int[nodeCount];
			for (int passengerIndex = 0; passengerIndex < passengerCount; passengerIndex++) {
				Vehicle passenger = passengers[passengerIndex];
				nodeCounts[passenger.planetIndex]++;
			}
		}
		startTime = 0L;
		elapsed = 0L;
		pausedTotal = 0L;
		specialMode = false;
		stamina = 0;
		lastSwipeTime = 0L;
		combo = 0;
		bonus = 0;
		penalty = 0;
		secondsLeft = 0;
		taxi.start(activeLevel.center.x, activeLevel.center.y, activeLevel.radius);
		// The starting fare is 100 per speed unit. A speed of 50 gives 5000.
		taxi.setFare((short) (int) (10000.0F * (activeLevel.speed / 100.0F)));
		currentNode = -1;
		aimAssistStart = -1;
		grabIndex = -1;
		for (int vehicleIndex = 0; vehicleIndex < vehicleCount; vehicleIndex++) {
			vehicles[vehicleIndex].reset();
		}
		for (int passengerIndex = 0; passengerIndex < passengerCount; passengerIndex++) {
			passengers[passengerIndex].reset();
		}
		for (int i = 0; i < nodeCount; i++) {
			alignOverlay(markerSprites[i], nodes[i].scene);
			resetMarker(i);
		}
		alignOverlay(targetSprite, taxi.entity);
		stopReason = -1;
		stopping = false;
		clearDrift();
		recenter = false;
		panStart = 0L;
		warning = false;
		lowFuelPrompted = false;
		aimAssistActive = false;
		nextEligibleTime = 0L;
		jumpRequested = false;
		jumpEnded = false;
		lastCatchTime = 0L;
		lastFrameTime = 0L;
		lastSoundTime = 0L;
		queuedAnim = -1;
		animIndex = -1;
		overrideNode = -1;
		nextAnnounceTime = 0L;
		nearestPassenger = null;
		hideAimSprite();
		endAction(false);
		actionSprite.shown = false;
		aimIndicator.shown = false;
		chainSprite.shown = false;
		gaugeSprite.shown = false;
		clock.reset();
		feedback.setMode(0, -1, true);
		// Recordings are kept for replay and script runs and cleared only for live play.
		if (!scripted && !replaying) {
			timeline.reset();
			lastSegmentIndex = 0;
		}
		triggerIndex = -1;
		triggerFired = false;
		zoneIndex = 0;
		zoneFired = false;
		if (hudListener != null) {
			hudListener.reset();
		}
		ambience.setEnabled(!replaying);
		guideSprite.shown = !replaying;
		ambience.setEngaged(false);
		if (effectLoop != null) {
			effectLoop.setEnabled(!replaying);
			effectLoop.setToggled(false);
		}
		SpriteSnapshot.setOverlayAlpha(0.58824F);
	}

	/**
	 * Checks if the level has stopped.
	 * 
	 * @return true, if a stop reason is set
	 */
	@Override
	public final boolean isStopped() {
		return stopReason != -1;
	}

	/**
	 * Restart the looping sounds on old platforms.
	 */
	@Override
	public final void onResume() {
		// Below API level 8 the loop sounds are queued again on every render.
		if (Build.VERSION.SDK_INT < 8) {
			if (taxi.isPickedUp()) {
				soundPlayer.queueEffect(1);
			}
			if (launching) {
				soundPlayer.queueEffect(10);
			}
		}
	}

	/**
	 * Checks if the level is played live.
	 * 
	 * @return true, if neither scripted nor replaying
	 */
	public final boolean isLiveMode() {
		return !scripted && !replaying;
	}

	/**
	 * Gets the stop reason.
	 * 
	 * @return the stop reason
	 */
	public final int getStopReason() {
		return stopReason;
	}

	/**
	 * On stage done.
	 */
	public final void onStageDone() {
		stageListener.captureSnapshot();
	}

	/**
	 * Gets the time remaining for the current passenger.
	 * 
	 * @return the remaining seconds
	 */
	public final float getTimeRemaining() {
		// nearestPassenger must be set. The tick calls this only while a passenger is carried.
		return (nearestPassenger.level.timeLimit - (lastFrameTime - lastCatchTime)) / 1000.0F;
	}

	/**
	 * Show chain.
	 */
	public final void showChain() {
		if (!taxi.isPickedUp()) {
			chainSprite.setFrame(1);
			chainSprite.shown = true;
			chainSprite.setBaseTime(lastFrameTime);
		}
	}

	/**
	 * Refresh chain.
	 */
	public final void refreshChain() {
		if (!taxi.isPickedUp()) {
			if (!chainSprite.shown) {
				showChain();
			} else {
				chainSprite.update(lastFrameTime);
			}
		}
	}
}
