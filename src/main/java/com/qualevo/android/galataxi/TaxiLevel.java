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
	private Sprite taxiMarkerSprite;

	/** The board background sprite. */
	private Sprite boardBackSprite;

	/** The aim sprite. */
	private Sprite aimSprite;

	/** The action sprite. */
	private Sprite actionSprite;

	/** The lap dial sprite, showing the direction of the lap. */
	private Sprite lapDialSprite;

	/** The lap start sprite. */
	private Sprite lapStartSprite;

	/** The sprite from the taxi to the center of the lap. */
	private Sprite lapCurrentSprite;

	/** The aim indicator. */
	private Sprite aimIndicator;

	/** The gauge sprite. */
	private Sprite gaugeSprite;

	/** The HUD glow, shown while refuelling and while fuel is low. */
	private Sprite hudGlowSprite;

	/** The taxi. */
	public Passenger taxi;

	/** Set on the frame the taxi lands on a node. */
	private boolean justLanded;

	/** Set on the frame the taxi leaves a node. */
	private boolean justLaunched;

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
	private int highlightedNode = -1;

	/** The node to move the aim sprite to this frame. */
	private int aimNode = -1;

	/** The vehicle to move the aim sprite to this frame, before aimNode. */
	private int aimVehicle = -1;

	/** The kind of the aim's target: 0 a node, 1 a vehicle. */
	private int aimTargetType;

	/** The aim target x. */
	private float targetX;

	/** The aim target y. */
	private float targetY;

	/** The passenger aboard. */
	private Vehicle carriedPassenger;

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

	/** The trail sprites left behind the taxi. */
	private PulsePool trails;

	/** The waiting passengers per node. */
	private int[] nodeCounts;

	/** The aim assist active flag. */
	private boolean aimAssistActive;

	/** The aim assist start corner. */
	private int aimAssistStart;

	/** The grab corner. */
	private int grabIndex;

	/** The camera. */
	private SpriteCamera camera;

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

	/** The steering knob. */
	private RotaryKnob knob;

	/** The steering knob's background sprite. */
	private SpriteSnapshot controllerBackSprite;

	/** The thrust button. */
	private ToggleButton thrustButton;

	/** Set while the taxi circles a stop. */
	private boolean circling = false;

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

	/** The time the next trail sprite may be fired. */
	private long nextTrailTime;

	/** The current node. */
	public int currentNode;

	/** The recenter flag. */
	public boolean recenter;

	/** The time the taxi was put back in bounds, 0 when it is not blinking. */
	public long outOfBoundsTime;

	/** The warning flag. */
	public boolean warning;

	/** The low-fuel prompt was sent this run. */
	private boolean lowFuelPrompted;

	/** The score. */
	public int score;

	/** The time of the last drop-off. */
	public long dropOffTime;

	/** The fare of the passenger aboard. */
	public int fare;

	/** The tip of the last drop-off. */
	public int tip;

	/** The bonus for the seconds left when the level is cleared. */
	public int timeBonus;

	/** The seconds left. */
	public int secondsLeft;

	/** The volume of the landing sound, played and cleared by the sound manager. */
	public float landingVolume;

	/** The time the passenger aboard was picked up. */
	public long pickupTime;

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
	 * Steer outward.
	 * 
	 * @param angle
	 *            the angle
	 */
	private void steerOutward(float angle) {
		// The steering length is at least 0.05, so a stopped taxi still moves outward.
		MathUtil.fromAngle(angle, FloatMath.max(MathUtil.magnitude(taxi.velocity), 0.05F), taxi.velocity);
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
	 * Land on a node.
	 * 
	 * @param planetIndex
	 *            the target node
	 * @param heading
	 *            the heading
	 */
	private void landOnNode(int planetIndex, float heading) {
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
		if (taxi.thrusting) {
			recenter = true;
			taxi.thrusting = false;
		}
		// The landing volume follows speed: 0.2 gives 0.5, and it is never below 0.25.
		landingVolume = FloatMath.max(MathUtil.length(taxi.velocity.x, taxi.velocity.y) / 0.4F, 0.25F);
		justLanded = true;
		clearDrift();
		camera.setMode(1, planetIndex, false);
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
		float posY = 0.0F;
		// The sprite scale is range / divisor. A range of 145 over 72.5 gives 2.
		float scale = range / divisor;
		float posX;
		// calculate the target position from the planet
		if (targetType == 0) {
			PlanetType planet = nodes[targetIndex];
			posX = planet.scene.getPositionX();
			posY = planet.scene.getPositionY();
		}
		// or from the vehicle
		else if (targetType == 1) {
			MoonSprite vehicle = vehicles[targetIndex];
			posX = vehicle.sprite.getPositionX();
			posY = vehicle.sprite.getPositionY();
		} else {
			posX = 0.0F;
		}
		target.drawScale = scale;
		target.setFrame(0);
		target.setPosition(posX, posY);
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
		final float yPercentage = sprite.getPositionY() / activeLevel.worldHeight;
		// The board uses a perspective: x shrinks as y grows. At the far right and bottom, 0.5 / 2
		// = 0.25, i.e. 42 of 168 right of center. Height is compressed by 4.1.
		final float xPercentage = (sprite.getPositionX() / activeLevel.worldWidth - 0.5F) / (1.0F + yPercentage);
		overlay.setAnchor(xPercentage * boardWidth + boardCenter.x,
				(yPercentage - 0.5F) * boardHeight / 4.1F + boardCenter.y);
		overlay.rotation = sprite.rotation;
	}

	/**
	 * End action.
	 * 
	 * @param hideActionSprite
	 *            true to hide the action sprite
	 */
	private void endAction(boolean hideActionSprite) {
		taxi.actionStart = 0L;
		circling = false;
		taxi.resetLapAngles();
		lapCurrentSprite.shown = false;
		lapStartSprite.shown = false;
		lapDialSprite.shown = false;
		actionSprite.shown = !hideActionSprite;
		soundPlayer.stopEffect(10);
	}

	/**
	 * Clear drift.
	 */
	private void clearDrift() {
		taxi.velocity.set(0.0F, 0.0F);
	}

	/**
	 * Update the rotation of the aim indicator.
	 */
	private void updateAimIndicator() {
		if (!taxi.hasNoDestination() && !replaying) {
			float toTargetX = targetX - taxi.entity.getPositionX();
			float toTargetY = targetY - taxi.entity.getPositionY();
			float distX = Math.abs(toTargetX);
			float distY = Math.abs(toTargetY);
			// hide the indicator while the target is in view
			if (distX < halfViewWidth && distY < halfViewHeight) {
				aimIndicator.shown = false;
			} else {
				float angle = MathUtil.angleOf(toTargetX, toTargetY);
				aimIndicator.shown = true;
				aimIndicator.rotation = angle;
				MathUtil.fromAngle(angle, 100.0F, camera.offset);
				camera.offset.x *= SpriteSnapshot.pixelScale;
				camera.offset.y *= SpriteSnapshot.pixelScale;
			}
		}
	}

	/**
	 * Queue the next stop of the route.
	 */
	private void queueNextStop() {
		taxi.stopIndex++;
		taxi.actionStart = 0L;
		actionSprite.setFrame(0);
		final Action targetStop = taxi.getTargetStop();
		// cases fall through on purpose
		switch (taxi.getTargetKind()) {
		case 0:
			actionSprite.shown = false;
			aimNode = taxi.getCurrentTargetIndex();
			highlightedNode = aimNode;
			aimTargetType = 0;
		case 1:
			if (targetStop.targetType == 1) {
				aimVehicle = targetStop.targetIndex;
				aimTargetType = 1;
				break;
			}
		case 2:
			aimNode = taxi.getCurrentTargetIndex();
			highlightedNode = aimNode;
			aimTargetType = 0;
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
	 * Sets the trails.
	 * 
	 * @param trails
	 *            the trails
	 */
	public final void setTrails(PulsePool trails) {
		this.trails = trails;
	}

	/**
	 * Sets the camera.
	 * 
	 * @param camera
	 *            the camera
	 */
	public final void setCamera(SpriteCamera camera) {
		this.camera = camera;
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
		bounds = new RectF(-50.0F, -50.0F, activeLevel.worldWidth + 50.0F, activeLevel.worldHeight + 50.0F);
		boardWidth = 168.0F;
		// The board keeps the world's aspect: a 1000 by 500 world gives a height of 84.
		boardHeight = boardWidth / (activeLevel.worldWidth / activeLevel.worldHeight);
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
	 * Sets the HUD glow sprite.
	 * 
	 * @param hudGlowSprite
	 *            the HUD glow sprite
	 */
	public final void setHudGlowSprite(Sprite hudGlowSprite) {
		this.hudGlowSprite = hudGlowSprite;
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
	 * Sets the lap sprites.
	 * 
	 * @param lapStartSprite
	 *            the lap start sprite
	 * @param lapCurrentSprite
	 *            the lap current sprite
	 * @param lapDialSprite
	 *            the lap dial sprite
	 */
	public final void setLapSprites(Sprite lapStartSprite, Sprite lapCurrentSprite, Sprite lapDialSprite) {
		this.lapStartSprite = lapStartSprite;
		this.lapCurrentSprite = lapCurrentSprite;
		this.lapDialSprite = lapDialSprite;
	}

	/**
	 * Set the markers.
	 * 
	 * @param taxiMarker
	 *            the taxi marker
	 * @param boardBack
	 *            the board background
	 * @param markers
	 *            the planet markers
	 */
	public final void setMarkerSprites(Sprite taxiMarker, Sprite boardBack, Sprite[] markers) {
		markerSprites = markers;
		taxiMarkerSprite = taxiMarker;
		boardBackSprite = boardBack;
		boardBackSprite.setAnchor(boardTopLeft.x + halfBoardWidth, boardTopLeft.y + halfBoardHeight);
	}

	/**
	 * Set the stage listener.
	 * 
	 * @param stageListener
	 *            the stage listener
	 */
	public final void setStageListener(SpriteGroup stageListener) {
		this.stageListener = stageListener;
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
	 * @param knob
	 *            the steering knob
	 * @param controllerBackSprite
	 *            the steering knob's background sprite
	 * @param thrustButton
	 *            the thrust button
	 */
	public final void setControls(RotaryKnob knob, SpriteSnapshot controllerBackSprite, ToggleButton thrustButton) {
		this.knob = knob;
		this.thrustButton = thrustButton;
		this.controllerBackSprite = controllerBackSprite;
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
		short recordedPickup = -1;
		boolean running = isPlaying();
		int atStationIndex = -1;
		boolean launched = false;

		// read the recorded frame when not playing live
		if (!isLiveMode() && running) {
			// The search starts from the last segment. A result of -1 is also stored in
			// lastSegmentIndex, and that later stops the replay with reason 3 or 4.
			int newSegment = timeline.findEntry((int) time, lastSegmentIndex, frameRead);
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
			taxi.thrusting = frameRead.thrusting;
			taxi.entity.rotation = frameRead.angle;
			currentNode = frameRead.node;
			taxi.setFuel(frameRead.fuel);
			score = frameRead.score;
			phase = frameRead.phase;
			if (phase == 3 || phase == 1) {
				specialMode = true;
			}
			// The recorded pickup is applied only while the taxi carries no passenger, so pickUp
			// runs once per pickup. recordedPickup then forces the same pickup further down.
			if (frameRead.passengerIndex != -1 && !taxi.hasPassenger()) {
				recordedPickup = frameRead.passengerIndex;
				taxi.pickUp(frameRead.passengerIndex, passengers[frameRead.passengerIndex].mission);
			}
			// compare with the last frame to detect landings and launches
			if (lastNodeIndex == -1 && frameRead.node != -1) {
				atStationIndex = currentNode;
			} else if (lastNodeIndex != -1 && frameRead.node == -1) {
				launched = true;
			}
			if (scripted) {
				knob.setAngle(frameRead.angle);
				if (thrustButton != null) {
					thrustButton.setToggled(taxi.thrusting);
				}
			}
			lastNodeIndex = frameRead.node;
		}

		float taxiX = taxi.entity.getPositionX();
		float taxiY = taxi.entity.getPositionY();
		// if out of bounds
		if (outOfBoundsTime == 0L && !bounds.contains(taxiX, taxiY)) {
			// turn towards the center of the map
			float newAngle = MathUtil.angleOf(activeLevel.worldWidth / 2.0F - taxi.entity.getPositionX(),
					activeLevel.worldHeight / 2.0F - taxi.entity.getPositionY());
			// The taxi is steered towards the world center at speed 0.05, and the penalty is
			// deducted once per exit.
			MathUtil.fromAngle(newAngle, 0.05F, point);
			taxi.velocity.set(point);
			float dx = taxi.entity.getPositionX();
			float dy = taxi.entity.getPositionY();
			if (dx > activeLevel.worldWidth + 50.0F) {
				dx = activeLevel.worldWidth + 50.0F;
			} else if (dx < -50.0F) {
				dx = -50.0F;
			}
			if (dy > activeLevel.worldHeight + 50.0F) {
				dy = activeLevel.worldHeight + 50.0F;
			} else if (dy < -50.0F) {
				dy = -50.0F;
			}
			taxi.entity.setPosition(dx, dy);
			if (taxi.thrusting) {
				recenter = true;
				taxi.thrusting = false;
			}
			outOfBoundsTime = time;
			taxi.deductPenalty();
			taxi.entity.rotation = newAngle;
		} else {
			if (trails != null) {
				trails.update(time);
			}
			// if the taxi is flying with a fare
			if (taxi.thrusting && taxi.hasFuel()) {
				taxi.entity.setFrame((int) time % 3 + 1);
				if (trails != null && (nextTrailTime == 0L || time > nextTrailTime)) {
					// The trail point lies 32 units behind the taxi's heading.
					MathUtil.fromAngle((taxi.entity.rotation + 180.0F) % 360.0F, 32.0F, point);
					point.x += taxi.entity.getPositionX();
					point.y += taxi.entity.getPositionY();
					trails.fire(time, point);
					// The next trail comes 1.8 frame durations later, for example 180 ms
					// when frameDuration is 100.
					nextTrailTime = (long) (frameDuration * 1.8) + time;
				}
				// if the taxi was on a node or just launched
				if (currentNode != -1 || launched) {
					currentNode = -1;
					justLaunched = true;
					// currentNode was just set to -1, so the camera mode gets -1.
					camera.setMode(0, currentNode, false);
					// The taxi cannot land for 260 ms after leaving a node, so it cannot land
					// again on the planet it just left. The landing check requires time >
					// nextEligibleTime.
					nextEligibleTime = 260L + time;
				}
				if (isLiveMode()) {
					taxi.deductFuel(frameDelta);
					// The fuel first falls below the HUD's low-fuel mark: the low-fuel prompt.
					if (!lowFuelPrompted && taxi.getFuelPercent() < 30) {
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
					nextTrailTime = 0L;
				}
			}

			// find the nearest planet
			float targetDist = 999999.0F;
			int targetIndex = -1;
			float distance;
			for (int planetIndex = 0; planetIndex < nodeCount; planetIndex++) {
				distance = MathUtil.distance(taxiX, taxiY, nodes[planetIndex].offsetX, nodes[planetIndex].offsetY);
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
					float guideX = corners[i].x * SpriteSnapshot.getZoom();
					float guideY = corners[i].y * SpriteSnapshot.getZoom();
					guideSprites[i].setAnchor(guideX + taxi.entity.getAnchorX(), guideY + taxi.entity.getAnchorY());
				}
				// update the location of the line to the planet
				float ratio = (targetDist - nodes[targetIndex].radius) / targetDist;
				float lineX = taxi.entity.getAnchorX() + (nodes[targetIndex].offsetX - taxi.entity.getPositionX()) * ratio
						* SpriteSnapshot.getZoom();
				float lineY = taxi.entity.getAnchorY();
				lineY = ratio * (nodes[targetIndex].offsetY - taxi.entity.getPositionY()) * SpriteSnapshot.getZoom()
						+ lineY;
				guideSprites[4].setAnchor(lineX, lineY);
			}

			final boolean planetClose = targetDist < nodes[targetIndex].outerRadius + 25.0F;

			// if not close, don't warn
			if (!planetClose) {
				warning = false;
			}

			if (!isLiveMode()) {
				if (atStationIndex != -1) {
					// land the taxi using the recorded data
					landOnNode(atStationIndex, taxi.entity.rotation);
				}
			} else {
				// if flying and near a planet
				if (currentNode == -1 && planetClose && nodes[targetIndex].visible && time > nextEligibleTime) {
					int hits = 0;
					for (int i = 0; i < 4; i++) {
						// check if the corner hits the planet
						distance = MathUtil.distance(corners[i].x + taxiX, corners[i].y + taxiY,
								nodes[targetIndex].offsetX, nodes[targetIndex].offsetY);
						if (distance > nodes[targetIndex].radius) {
							continue;
						}
						hits++;
						warning = true;
						float angle = MathUtil.angleOf(taxiX - nodes[targetIndex].offsetX,
								taxiY - nodes[targetIndex].offsetY);
						// land if the taxi is facing away from the planet
						if (MathUtil.anglesClose(taxi.entity.rotation, angle)) {
							landOnNode(targetIndex, angle);
							break;
						}
						// When two or more corners touch and the steering points back towards the
						// planet, the steering is turned to point outward.
						if (hits > 1 && MathUtil.anglesClose(
								(MathUtil.angleOf(taxi.velocity.x, taxi.velocity.y) + 180.0F) % 360.0F, angle)) {
							steerOutward(angle);
						}
						// The first touching corner is remembered. Touches by other corners also
						// turn the steering outward.
						if (aimAssistStart == -1) {
							aimAssistStart = i;
							aimAssistActive = true;
						}
						if (aimAssistStart != i) {
							steerOutward(angle);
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
					MathUtil.squareAround(taxiX, taxiY, TaxiMetrics.searchSize, searchArea);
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
						float awayX = taxiX - vehicle.lastX;
						float awayY = taxiY - vehicle.lastY;
						boolean pushed;
						// push the taxi away when it is too close
						if (MathUtil.length(awayX, awayY) < 26.0F) {
							float pushX = awayX / 300.0F;
							float pushY = awayY / 300.0F;
							// If the taxi moves the same way as the vehicle and the vehicle is not
							// heading at it, the x push is divided by 9.
							if (MathUtil.sameDirection(taxi.velocity.x, taxi.velocity.y, vehicleDrift.x,
									vehicleDrift.y) && !MathUtil.sameDirection(vehicleDrift.x, vehicleDrift.y, awayX, awayY)) {
								pushX = pushX / 3.0F / 3.0F;
							}
							taxi.velocity.x = pushX;
							taxi.velocity.y = pushY;
							pushed = true;
						} else {
							pushed = false;
						}
						if (!aimAssistActive && grabIndex == -1) {
							// find the nearest corner of the taxi
							float nearestDistance = 999999.0F;
							int nearestCorner = -1;
							float turnScale = 24.0F;
							for (int i = 0; i < 4; i++) {
								float cornerDistance = MathUtil.distance(corners[i].x + taxiX, corners[i].y + taxiY,
										vehicle.lastX, vehicle.lastY);
								// A corner counts if it lies within the vehicle's radius. After a
								// push, every corner counts.
								if ((pushed || !(cornerDistance > vehicle.radius)) && cornerDistance < nearestDistance) {
									nearestDistance = cornerDistance;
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
								float percentage = MathUtil.length(vehicleDrift.x - taxi.velocity.x,
										vehicleDrift.y - taxi.velocity.y) / 0.3F;
								float newMove = turnScale * percentage;
								switch (nearestCorner) {
								case 1:
								case 2:
									newMove = -newMove;
									break;
								default:
									break;
								}
								if (pushed || hits != 0 && percentage > 0.0F) {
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
					boolean stillRunning = isPlaying();
					final short pickup = taxi.getPassengerIndex();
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
							float toStopX;
							float toStopY;
							// calculate the offset to the stop
							if (targetStop.targetType == 0) {
								toStopX = nodes[targetStop.targetIndex].offsetX - taxi.entity.getPositionX();
								toStopY = nodes[targetStop.targetIndex].offsetY - taxi.entity.getPositionY();
							} else {
								toStopX = vehicles[targetStop.targetIndex].lastX - taxi.entity.getPositionX();
								toStopY = vehicles[targetStop.targetIndex].lastY - taxi.entity.getPositionY();
							}
							final float stopDistance = MathUtil.length(toStopX, toStopY);
							switch (targetStop.kind) {
							case 1:
								// hold still near the stop
								if (currentNode == -1 && stopDistance < targetStop.range) {
									if (taxi.actionStart == 0L) {
										taxi.actionStart = time;
										actionSprite.setFrame(1);
										if (isLiveMode()) {
											gaugeSprite.shown = true;
											gaugeSprite.setFrame(0);
											phase = 1;
										}
									} else {
										long heldTime = time - taxi.actionStart;
										if (heldTime < targetStop.holdTime && (isLiveMode()
												|| stop == frameRead.stopIndex && (!specialMode || phase != 2))) {
											if (isLiveMode()) {
												gaugeSprite.setFrame((int) ((float) heldTime / targetStop.holdTime * 8.0F));
											}
										} else {
											queueNextStop();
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
								float angle = MathUtil.angleOf(-toStopX, -toStopY);
								if (stopDistance < targetStop.range || !isLiveMode() && phase == 4) {
									if (taxi.actionStart == 0L) {
										taxi.actionStart = time;
										taxi.lapStartAngle = angle;
										taxi.lapLastAngle = -1.0F;
										circling = true;
										soundPlayer.queueEffect(10);
										if (isLiveMode()) {
											phase = 3;
										}
										positionSprite(taxi.targetType, targetStop.targetIndex, targetStop.range,
												lapStartSprite, 185.0F);
										lapStartSprite.rotation = angle;
									} else {
										final float checkAngle;
										// A lapLastAngle of -1 means no angle has been tracked since
										// the lap started. The comparison then uses the start
										// angle, and the lap dial and current sprites are set up only
										// on that frame.
										if (taxi.lapLastAngle == -1.0F) {
											actionSprite.shown = false;
											checkAngle = taxi.lapStartAngle;
										} else {
											checkAngle = taxi.lapLastAngle;
										}
										// check what direction we are going
										final boolean finished = MathUtil.signedAngleDifference(angle, checkAngle) > 0.0F;
										if (taxi.lapLastAngle == -1.0F) {
											taxi.lapDirection = finished;
											lapDialSprite.rotation = angle;
											positionSprite(taxi.targetType, targetStop.targetIndex, targetStop.range,
													lapDialSprite, 72.5F);
											if (isLiveMode()) {
												lapDialSprite.setFrame(finished ? 0 : 1);
											} else {
												lapDialSprite.setFrame(2);
											}
											lapCurrentSprite.shown = true;
										}
										lapCurrentSprite.rotation = (180.0F + angle) % 360.0F;
										lapCurrentSprite.setPosition(taxi.entity.getPositionX(), taxi.entity.getPositionY());
										lapCurrentSprite.setFrame((int) (time % 3L));
										lapCurrentSprite.drawScale = stopDistance / 216.0F;
										// only track the angle while going the same way,
										// complete once the start angle is passed
										if (taxi.lapDirection == finished) {
											// In replay, completion follows the recording: the lap
											// is done once the recorded stop (stopIndex) differs from
											// the current stop. Live, the lap is done when the
											// angle crosses the start angle in the chosen
											// direction. With a start of 90 and direction true, a
											// last value of 85 and a new angle of 95 completes the
											// lap.
											if (!isLiveMode() && (stop != frameRead.stopIndex || specialMode && phase == 4)
													|| taxi.lapLastAngle != -1.0F && finished
															&& taxi.lapLastAngle < taxi.lapStartAngle && angle > taxi.lapStartAngle
													|| !finished && taxi.lapLastAngle > taxi.lapStartAngle
															&& angle < taxi.lapStartAngle) {
												queueNextStop();
												if (isLiveMode()) {
													phase = 4;
												} else {
													specialMode = false;
												}
												endAction(true);
											} else {
												taxi.lapLastAngle = angle;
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
							if (stopDistance >= targetStop.range && taxi.actionStart != 0L) {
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
						if (targetStop.kind != 0 || taxi.getCurrentTargetIndex() != currentNode) {
							break actionCheck;
						}
						highlightedNode = -1;
						endAction(true);
						hideAimSprite();
						if (stillRunning) {
							if (isLiveMode()) {
								phase = 0;
								int progress = passenger.progressAt(pickupTime, time);
								dropOffTime = time;
								tip = progress;
								// The score adds the passenger's progress value and the fare.
								score = progress + fare + score;
							}
							pickupTime = 0L;
							soundPlayer.queueEffect(8);
						}
						passenger.launch(nodes[currentNode], time, taxi.entity.rotation);
						taxi.reset();
					}
					if (stillRunning) {
						boolean allDelivered = true;
						for (int passengerIndex = 0; passengerIndex < passengerCount; passengerIndex++) {
							if (passengers[passengerIndex].active) {
								allDelivered = false;
								break;
							}
						}
						if (!isLiveMode()) {
							// Replays stop when every passenger is delivered or the recording has
							// run out: reason 4 when scripted, otherwise 3.
							if (allDelivered || lastSegmentIndex == -1) {
								if (scripted) {
									setStopReason(4);
								} else {
									setStopReason(3);
								}
							}
						} else if (allDelivered) {
							// all passengers delivered, award the time left
							levelCleared = true;
							recordPending = true;
							// The remaining whole seconds are worth 20 points each. A limit of
							// 120000 at time 90500 leaves 29 s, for 580 points.
							secondsLeft = (int) ((timeLimit - time) / 1000.0F);
							timeBonus = secondsLeft * 20;
							score += timeBonus;
							setStopReason(0);
						}
					}
				}
			}

			if (!levelCleared) {
				if (currentNode == -1) {
					if (taxi.isRefuelling()) {
						soundPlayer.stopEffect(1);
						taxi.stopRefuelling();
						hudGlowSprite.shown = false;
					}
				} else if (taxi.isRefuelling()) {
					// The score drains by 0.15 per millisecond and is clamped at 0. A 16 ms frame
					// takes 2 (2.4 truncated).
					score = (int) (score - frameDelta * 0.15F);
					if (score < 0) {
						score = 0;
					}
					if (score != 0 && !taxi.checkComplete() && isPlaying()) {
						// update the glow while still running
						taxi.tick(time);
						hudGlowSprite.update(time);
					} else {
						soundPlayer.stopEffect(1);
						hudGlowSprite.shown = false;
					}
				} else if (!taxi.isFuelFull() && isPlaying()) {
					for (int i = 0; i < specialPickupCount; i++) {
						BuildingObject specialPickup = specialPickups[i];
						// if the taxi faces a special pickup on this planet
						if (specialPickup.planetIndex == currentNode && MathUtil.angleDifference(specialPickup.angle, taxi.entity.rotation) < 10.0F) {
							if (score == 0) {
								if (justLanded) {
									soundPlayer.queueEffect(12);
								}
								break;
							}
							final PlanetType planet = nodes[currentNode];
							// The taxi is placed 30 units above the surface and faces the pickup.
							MathUtil.pointOnCircle(specialPickup.angle, planet.radius + 30.0F, planet.offsetX, planet.offsetY, point);
							taxi.entity.setPosition(point.x, point.y);
							taxi.entity.rotation = specialPickup.angle;
							taxi.startRefuelling(time);
							hudGlowSprite.setBaseTime(time);
							hudGlowSprite.setFrame(0);
							hudGlowSprite.shown = true;
							soundPlayer.queueEffect(1);
							break;
						}
					}
				}
			}
			// A taxi that sits on a node with no fare left and no pickup running ends the level
			// with reason 2.
			if (!replaying && !levelCleared && running && !taxi.hasFuel() && currentNode != -1 && !taxi.isRefuelling()) {
				setStopReason(2);
			}

			boolean stillRunning = isPlaying();
			// find the waiting passenger the taxi faces
			float pickupAngle = 360.0F;
			short pickupIndex = -1;
			for (int i = 0; i < passengerCount; i++) {
				Vehicle passenger = passengers[i];
				if (stillRunning) {
					// On the landing frame, active passengers on that node stop and turn to the
					// taxi. After a launch they move again.
					if (justLanded && currentNode == passenger.planetIndex && !taxi.hasPassenger() && passenger.active) {
						passenger.halted = true;
						passenger.setHeading(time, taxi.entity.rotation);
					} else if (justLaunched) {
						passenger.halted = false;
					}
				}
				passenger.update(time, false);
				// move the labels of the passenger
				float offset = passenger.currentRadius(time);
				MathUtil.fromAngle(passenger.angle, offset, point);
				passengers[i].sprite.setPosition(passenger.planet.offsetX + point.x, passenger.planet.offsetY + point.y);
				MathUtil.fromAngle(passenger.angle - 5.0F, offset + 42.0F, point);
				passengers[i].hailSprite.setPosition(passenger.planet.offsetX + point.x, passenger.planet.offsetY + point.y);
				if (stillRunning) {
					if (isLiveMode()) {
						if (targetIndex == passenger.planetIndex && passenger.pulsing && !taxi.hasPassenger()) {
							passenger.pulsing = false;
							soundPlayer.queueEffect(passenger.hailSound);
						}
						if (currentNode != -1 && passenger.active) {
							float check = MathUtil.angleDifference(passenger.angle, taxi.entity.rotation);
							if (!isStopped() && currentNode == passenger.planetIndex && !taxi.hasPassenger() && check < pickupAngle) {
								pickupIndex = (short) i;
								pickupAngle = check;
							}
						}
					} else if (recordedPickup != -1) {
						pickupAngle = 2.0F;
						pickupIndex = recordedPickup;
					}
				}
			}
			if (stillRunning) {
				// pick up the passenger
				if (recordedPickup != -1 || currentNode != -1 && pickupAngle < 4.0F) {
					carriedPassenger = passengers[pickupIndex];
					fare = carriedPassenger.getFare();
					carriedPassenger.hide();
					pickupTime = time;
					final int destination = carriedPassenger.mission.getLastTargetIndex();
					taxi.pickUp(pickupIndex, carriedPassenger.mission);
					aimNode = destination;
					aimTargetType = 0;
					// if there are stops, then set the first one
					if (carriedPassenger.mission.stopCount > 0) {
						final Action firstStop = carriedPassenger.mission.stops[0];
						if (firstStop.targetType == 1) {
							aimVehicle = firstStop.targetIndex;
							aimTargetType = 1;
						} else if (firstStop.targetType == 0) {
							aimNode = firstStop.targetIndex;
						}
					}
					highlightedNode = aimNode;
					// This decrements the waiting count that drives the marker frame of the node.
					nodeCounts[carriedPassenger.planetIndex]--;
					soundPlayer.queueEffect(4);
				}
				if (justLaunched) {
					justLaunched = false;
				}
				if (justLanded) {
					justLanded = false;
				}
			}

			// out of time
			if (running && isLiveMode() && (taxi.hasPassenger() && getTimeRemaining() < 0.0F || time > timeLimit)) {
				setStopReason(1);
				taxi.thrusting = false;
			}

			for (int i = 0; i < vehicleCount; i++) {
				vehicles[i].update(time, true);
			}

			// animate the special pickups
			for (int i = 0; i < specialPickupCount; i++) {
				SpriteSnapshot sprite = specialPickups[i].sprite;
				// This is a 5120 ms cycle of 16 steps of 320 ms. Steps 0 to 11 show frames 0
				// to 5, two steps each. Steps 12 and 13 show frame 4, and 14 and 15 show frame
				// 5. At time 4000 the step is 12, so the frame is 4.
				int step = (int) (time % 5120L) / 320;
				int frame;
				if (step < 12) {
					frame = step / 2;
				} else {
					switch (step) {
					case 12:
					case 13:
						frame = 4;
						break;
					default:
						frame = 5;
						break;
					}
				}
				sprite.setFrame(frame);
			}

			// highlight the planet of the next stop
			for (int i = 0; i < nodeCount; i++) {
				alignOverlay(markerSprites[i], nodes[i].scene);
				if (highlightedNode == i) {
					// Nodes of type 40 or above get frame 1 when targeted and never show waiting
					// fares.
					if (nodes[i].type >= 40) {
						markerSprites[i].setFrame(1);
					} else {
						markerSprites[i].setFrame(2);
					}
					if (!replaying) {
						int nextStop = taxi.stopIndex == -1 ? -1 : taxi.route.stops[taxi.stopIndex].targetType;
						int destinationIndex = taxi.getCurrentTargetIndex();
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
			alignOverlay(taxiMarkerSprite, taxi.entity);

			// blink the taxi after it was put back in bounds
			if (outOfBoundsTime != 0L) {
				// The taxi blinks for 2500 ms, visible in the second half of every 200 ms.
				if (time < outOfBoundsTime + 2500L) {
					taxi.entity.shown = time % 200L > 100L;
				} else {
					outOfBoundsTime = 0L;
					taxi.entity.shown = true;
				}
			}

			// if the aim sprite is to be moved
			if (aimNode != -1 || aimVehicle != -1) {
				int aimIndex;
				if (aimVehicle != -1) {
					aimIndex = aimVehicle;
				} else {
					aimIndex = aimNode;
				}
				taxi.targetType = aimTargetType;
				boolean positioned;
				if (taxi.isWaiting()) {
					positionSprite(taxi.targetType, aimIndex, taxi.getTargetStop().range, actionSprite, 72.5F);
					Action targetStop = taxi.getTargetStop();
					// Circle stops, and hold stops at planets, do not move the aim sprite.
					if (targetStop.kind == 2 || targetStop.kind == 1 && targetStop.targetType == 0) {
						positioned = false;
					} else {
						positioned = true;
					}
				} else {
					positioned = true;
				}
				if (positioned) {
					float aimSize = 1.0F;
					float aimX;
					float aimY;
					if (aimTargetType == 0) {
						PlanetType planet = nodes[aimIndex];
						// The aim size depends on the target: planet types 10 to 19 use 1.379,
						// types 20 to 39 use 1.766, other planets 1, and vehicles 0.234. The size
						// is doubled when the texture scale is 1.
						if (planet.type >= 10) {
							if (planet.type < 20) {
								aimSize = 1.3793104F;
							} else if (planet.type < 40) {
								aimSize = 1.7655172F;
							}
						}
						aimX = planet.scene.getPositionX();
						aimY = planet.scene.getPositionY();
					} else if (aimTargetType == 1) {
						MoonSprite ship = vehicles[aimIndex];
						aimSize = 0.23448277F;
						aimX = ship.sprite.getPositionX();
						aimY = ship.sprite.getPositionY();
					} else {
						aimX = 0.0F;
						aimY = 0.0F;
					}
					aimSprite.drawScale = SpriteSnapshot.getTextureScale() == 1.0F ? aimSize * 2.0F : aimSize;
					aimSprite.setPosition(aimX, aimY);
					aimSprite.paused = false;
				}
			}
			if (taxi.hasPassenger()) {
				if (taxi.targetType == 1) {
					// follow the vehicle of the stop
					int vehicleIndex = taxi.getTargetIndex();
					if (vehicleIndex != -1) {
						targetX = vehicles[vehicleIndex].sprite.getPositionX();
						targetY = vehicles[vehicleIndex].sprite.getPositionY();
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
			if (isLiveMode() && (taxi.velocity.x != 0.0F || taxi.velocity.y != 0.0F)) {
				float offsetX = taxi.velocity.x * frameDelta;
				float offsetY = taxi.velocity.y * frameDelta;
				taxi.entity.translate(offsetX, offsetY);
			}

			// fade the board as the taxi approaches a planet
			float surfaceDistance = targetDist - nodes[targetIndex].radius;
			// Overlay alpha is 1.0 within 80 units of the planet surface and 0.58824 at 140 units
			// or more, linear in between. At 110 units it is 0.41176 * 0.5 + 0.58824, about 0.794.
			if (!(surfaceDistance >= 140.0F) && startTime != 0L) {
				if (startTime != 0L) {
					SpriteSnapshot.setOverlayAlpha(0.41175997F - (surfaceDistance <= 80.0F ? 0.0F
							: surfaceDistance >= 140.0F ? 1.0F : (surfaceDistance - 80.0F) / 60.0F) * 0.41175997F + 0.58824F);
				}
			} else {
				SpriteSnapshot.setOverlayAlpha(0.58824F);
			}

			// The aim targets last one frame only.
			aimNode = -1;
			aimVehicle = -1;

			// record every other frame while playing live
			if (running && isLiveMode()) {
				if (recordRequested || recordPending || recordToggle) {
					recordPending = false;
					StateSnapshot frame = timeline.entries[timeline.count++];
					if (frame != null) {
						frame.time = (int) time;
						frame.posX = (short) taxi.entity.getPositionX();
						frame.posY = (short) taxi.entity.getPositionY();
						frame.angle = (short) taxi.entity.rotation;
						frame.fuel = taxi.getFuelInt();
						frame.phase = phase;
						frame.node = (short) currentNode;
						frame.score = score;
						frame.passengerIndex = taxi.getPassengerIndex();
						frame.thrusting = taxi.thrusting;
						frame.stopIndex = taxi.getStop();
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
	 * Checks if the level was marked ready.
	 * 
	 * @return the ready flag
	 */
	public final boolean isMarkedReady() {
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
	 * @param gaugeSprite
	 *            the gauge sprite
	 */
	public final void setGaugeSprite(Sprite gaugeSprite) {
		this.gaugeSprite = gaugeSprite;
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
		score = 0;
		dropOffTime = 0L;
		fare = 0;
		tip = 0;
		timeBonus = 0;
		secondsLeft = 0;
		taxi.start(activeLevel.taxiStart.x, activeLevel.taxiStart.y, activeLevel.taxiAngle);
		// The starting fare is 100 per speed unit. A speed of 50 gives 5000.
		taxi.setFuel((short) (10000.0F * (activeLevel.startFuel / 100.0F)));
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
		alignOverlay(taxiMarkerSprite, taxi.entity);
		stopReason = -1;
		stopping = false;
		clearDrift();
		recenter = false;
		outOfBoundsTime = 0L;
		warning = false;
		lowFuelPrompted = false;
		aimAssistActive = false;
		nextEligibleTime = 0L;
		justLanded = false;
		justLaunched = false;
		pickupTime = 0L;
		lastFrameTime = 0L;
		lastSoundTime = 0L;
		highlightedNode = -1;
		aimNode = -1;
		aimVehicle = -1;
		nextTrailTime = 0L;
		carriedPassenger = null;
		hideAimSprite();
		endAction(false);
		actionSprite.shown = false;
		aimIndicator.shown = false;
		hudGlowSprite.shown = false;
		gaugeSprite.shown = false;
		trails.reset();
		camera.setMode(0, -1, true);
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
		knob.setEnabled(!replaying);
		controllerBackSprite.shown = !replaying;
		knob.setEngaged(false);
		if (thrustButton != null) {
			thrustButton.setEnabled(!replaying);
			thrustButton.setToggled(false);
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
			if (taxi.isRefuelling()) {
				soundPlayer.queueEffect(1);
			}
			if (circling) {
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
		// carriedPassenger must be set. The tick calls this only while a passenger is carried.
		return (carriedPassenger.mission.timeLimit - (lastFrameTime - pickupTime)) / 1000.0F;
	}

	/**
	 * Show the HUD glow.
	 */
	public final void showHudGlow() {
		if (!taxi.isRefuelling()) {
			hudGlowSprite.setFrame(1);
			hudGlowSprite.shown = true;
			hudGlowSprite.setBaseTime(lastFrameTime);
		}
	}

	/**
	 * Refresh the HUD glow.
	 */
	public final void refreshHudGlow() {
		if (!taxi.isRefuelling()) {
			if (!hudGlowSprite.shown) {
				showHudGlow();
			} else {
				hudGlowSprite.update(lastFrameTime);
			}
		}
	}
}
