package com.qualevo.android.galataxi;

import android.graphics.PointF;
import android.os.SystemClock;
import com.qualevo.android.library2.b.PointTween;
import com.qualevo.android.library2.game.Sprite;
import com.qualevo.android.library2.game.SpriteSnapshot;
import com.qualevo.android.library2.game.Task;

/**
 * Task that, on each execute(), anchors the map and the tracked sprites so the followed sprite
 * sits at the view centre. The camera is clamped so the view stays inside viewWidth by viewHeight.
 */
public final class SpriteCamera extends Task 
{
	private Sprite currentSprite;
	private Sprite homeSprite;
	private Sprite attachedSprite;
	private Sprite[] ringSprites;
	private Sprite[] edgeSprites;
	private Sprite[] extraSprites;
	private Sprite[] allSprites;
	private int ringCount;
	private int edgeCount;
	private int spriteCount;
	private Sprite mapSprite;
	
	public final float width;
	public final float height;
	
	public final float rightLimit;
	public final float leftLimit;
	public final float bottomLimit;
	public final float topLimit;
	
	// Extents the camera may scroll across
	private final float viewWidth;
	private final float viewHeight;
	
	// Centre of the view, added to every anchor
	public final float halfWidth;
	public final float halfHeight;
	
	// Distance the camera stays inside the scroll extents, before zoom
	private final float clampMarginX;
	private final float clampMarginY;
	
	private final float scrollLimitX;
	private final float scrollLimitY;
	
	private float cameraX;
	private float cameraY;
	private float prevCameraX;
	private float prevCameraY;
	
	// Use the snap position instead of following the target
	private boolean snapToTarget;
	private float snapX;
	private float snapY;
	
	public PointF cameraPoint;
	
	// 0 = home sprite, 1 = ring sprite, 2 = edge sprite
	private int selectMode;
	
	private PointTween scroller;
	private boolean animating;
	private float targetX;
	private float targetY;
	private PointF animatedPoint;
	
	public PointF offset;

	private long lastFrameTime;

	public SpriteCamera(int w, int h, Sprite mapSprite, float viewWidth, float viewHeight)
	{
		this.mapSprite = mapSprite;
		
		width = w;
		height = h;
		// Half a screen beyond each edge. For example, width 800 gives leftLimit -400 and
		// rightLimit 1200.
		rightLimit = width * 1.5f;
		leftLimit = width * -0.5f;
		bottomLimit = height * 1.5f;
		topLimit = height * -0.5f;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		// Rounded so odd sizes give a whole centre. For example, width 801 gives 400.5, which
		// rounds to 401.
		halfWidth = Math.round(width / 2);
		halfHeight = Math.round(height / 2);
		clampMarginX = halfWidth; 
		clampMarginY = halfHeight;  
		// For example, viewWidth 2000 and halfWidth 400 give 1600.
		scrollLimitX = this.viewWidth - halfWidth;
		scrollLimitY = this.viewHeight - halfHeight;
		snapToTarget = false;
		snapX = 0f;
		snapY = 0f;

		cameraPoint = new PointF();
		scroller = new PointTween();
		animating = false;
		animatedPoint = new PointF();
		
		offset = new PointF();
	}
	
	@Override
	public final void execute() 
	{
		if(mapSprite != null)
		{
		long currentTime = SystemClock.uptimeMillis();
		// On the first frame, lastFrameTime is seeded 2 ms before now instead of staying zero.
		if(lastFrameTime == 0l)
		{
			lastFrameTime = currentTime - 2;
		}
		
		float scrollX;
		float scrollY;
		if(animating)
		{
			// Re-aim the tween while the destination moves
			if(selectMode == 0 || selectMode == 3)
			{
				scroller.step(currentTime, currentSprite.getPositionX(), currentSprite.getPositionY());
				targetX = currentSprite.getPositionX();
				targetY = currentSprite.getPositionY();
			}
			
			scroller.evaluate(currentTime, animatedPoint);
			
			scrollX = animatedPoint.x * SpriteSnapshot.positionScale;
			scrollY = animatedPoint.y * SpriteSnapshot.positionScale;
			
			// The animation ends only when the tween point equals the target exactly.
			if(animatedPoint.x == targetX && animatedPoint.y == targetY)
			animating = false;
			
		}
		else
		{
			// Mode 0 follows the live sprite position. Other modes hold the targetX and targetY
			// fixed in setMode, so a ring midpoint does not track later movement.
			if(selectMode == 0 || selectMode == 3)
			{
				scrollX = currentSprite.getPositionX() * SpriteSnapshot.positionScale;
				scrollY = currentSprite.getPositionY() * SpriteSnapshot.positionScale;
			}
			else
			{
				scrollX = targetX * SpriteSnapshot.positionScale;
				scrollY = targetY * SpriteSnapshot.positionScale;
			}
		}
		
	
		if(!snapToTarget)
		{
			// The int cast truncates toward zero, so the camera moves in whole units. For example,
			// 12.7 becomes 12 and -3.7 becomes -3.
			cameraX = (int)scrollX;
			cameraY = (int)scrollY;
		}
		else
		{
			cameraX = (int)snapX;
			cameraY = (int)snapY;
		}
		
		// Limit the camera pan to the scroll extents
		float cameraXLeftLimit = clampMarginX / SpriteSnapshot.getZoom();
		float cameraYTopLimit = clampMarginY / SpriteSnapshot.getZoom(); 
		float cameraXRightLimit = viewWidth - cameraXLeftLimit;
		float cameraYBottomLimit = viewHeight - cameraYTopLimit;
		
		float overPanX;
		// overPanX is the signed distance the clamp moved the camera. For example, cameraX 1700
		// against a limit of 1600 gives 100, and the followed sprite is drawn 100 * scale right of
		// centre.
		if(cameraX > cameraXRightLimit)
		{
			overPanX = cameraX - cameraXRightLimit;
			cameraX = cameraXRightLimit;
		}
		else if(cameraX < cameraXLeftLimit)
		{
			overPanX  = cameraX - cameraXLeftLimit;
			cameraX = cameraXLeftLimit;
		}
		else
		{
			overPanX = 0f;
		}
		
		float overPanY;
		// While resting on the home sprite no extra offset applies. Otherwise the offset draws the
		// sprite at its true place during a tween or when framing a midpoint.
		if( (!animating && currentSprite == homeSprite) )
		{
			overPanY = 0f;
		}
		else
		{
			// Offset between the scrolled point and the sprite being followed
			overPanX -= (scrollX - currentSprite.getPositionX() * SpriteSnapshot.positionScale);
			overPanY = 0f - (scrollY - currentSprite.getPositionY() * SpriteSnapshot.positionScale);
		}
		
		// The vertical clamp adds to overPanY, as the horizontal clamp adds to overPanX.
		if(cameraY > cameraYBottomLimit)
		{
			overPanY += cameraY - cameraYBottomLimit;
			cameraY = cameraYBottomLimit;
		}
		else if(cameraY < cameraYTopLimit)
		{
			overPanY += cameraY - cameraYTopLimit;
			cameraY = cameraYTopLimit;
		}
		
		if(snapToTarget)
		{
			// In snap mode, the followed sprite is offset by how far the camera sits from the
			// scrolled point.
			overPanX = -(cameraX - scrollX);
			overPanY = -(cameraY - scrollY);
		}
		
		ScreenResources.scratchPoint.set(cameraX, cameraY);
		
		final float scale = SpriteSnapshot.getZoom();
		
		// Puts the camera point at the view centre. For example, cameraX 500, zoom 2 and halfWidth
		// 400 give -600.
		float adjustedX = -cameraX * scale + halfWidth;
		float adjustedY = -cameraY * scale + halfHeight;
		
		mapSprite.setAnchor(adjustedX, adjustedY);
		mapSprite.progress = (mapSprite.drawScale * scale);

		// The followed sprite sits at the view centre, shifted by the clamped pan
		adjustedX = overPanX * scale + halfWidth;
		adjustedY = overPanY * scale + halfHeight;
		currentSprite.setAnchor(adjustedX, adjustedY);
			
		// Move every visible sprite relative to the camera
		for(int i = 0; i < spriteCount; i++)
		{
			Sprite sprite = allSprites[i];
			// Only shown sprites are moved. The followed sprite was anchored
			// above.
			if(sprite.shown && currentSprite != sprite)
			{
				float baseX = sprite.getPositionX() * SpriteSnapshot.positionScale;
				float baseY = sprite.getPositionY() * SpriteSnapshot.positionScale;
				adjustedX = (baseX - cameraX) * scale + halfWidth; 
				adjustedY = (baseY - cameraY) * scale + halfHeight;
				sprite.setAnchor(adjustedX, adjustedY);
			}
		}
		
		// homeSprite is not in allSprites, so it is placed here unless it is the followed sprite.
		if(currentSprite != homeSprite)
		{
			float baseX = homeSprite.getPositionX() * SpriteSnapshot.positionScale;
			float baseY = homeSprite.getPositionY() * SpriteSnapshot.positionScale;
			adjustedX = (baseX - cameraX) * scale + halfWidth; 
			adjustedY = (baseY - cameraY) * scale + halfHeight;
			homeSprite.setAnchor(adjustedX, adjustedY);
		}
		
		// Offset attached sprite from the home sprite
		if(attachedSprite.shown)
		{
			adjustedX = homeSprite.getAnchorX() + offset.x;
			adjustedY = homeSprite.getAnchorY() + offset.y;
			attachedSprite.setAnchor(adjustedX, adjustedY);
		}

		}
	}
	
	// Points the camera at the home sprite (0), a ring sprite (1) or an edge sprite (2)
	public final void setMode(int mode, int selectIndex, boolean noAnimation)
	{
		selectMode = mode;
		
		boolean needOrigin = (selectMode == 0);
		// currentSprite is read before the switch replaces it, so the tween starts from the
		// previously followed sprite. Mode 0 starts from the last target instead.
		float initialX = needOrigin ? targetX : currentSprite.getPositionX(); 
		float initialY = needOrigin ? targetY : currentSprite.getPositionY();
		

		Sprite targetSprite = null;
		switch(selectMode)
		{
		case 0:
			currentSprite = homeSprite;
			targetX = currentSprite.getPositionX();
			targetY = currentSprite.getPositionY();
			break;
		case 2:
			targetSprite = edgeSprites[selectIndex];
			currentSprite = targetSprite;
			targetX = targetSprite.getPositionX();
			targetY = targetSprite.getPositionY();
			break;
		case 1:
			// Aim halfway between the ring and the home sprite
			targetSprite = ringSprites[selectIndex];
			currentSprite = targetSprite;
			float homeX = homeSprite.getPositionX();
			float homeY = homeSprite.getPositionY();
			float spriteX = currentSprite.getPositionX();
			float spriteY = currentSprite.getPositionY();
			targetX = (spriteX + homeX) / 2f;
			targetY = (spriteY + homeY) / 2f;
			break;
		}
		
		// A running tween is re-aimed and keeps its timing. A new tween lasts 260 ms.
		if(!noAnimation)
		{
			long currentTime = SystemClock.uptimeMillis();
			if(animating)
			{
				scroller.step(currentTime, targetX, targetY);
			}
			else
			{
				animating = true;
				long targetTime = currentTime + 260l;
				scroller.setPath(currentTime, targetTime, initialX, initialY, targetX, targetY);
			}
		}
		snapToTarget = false;
		
		if(snapToTarget)
		{
			prevCameraX = cameraX;
			prevCameraY = cameraY;
			snapX = cameraX;
			snapY = cameraY;
		}
	}
	
	/**
	 * allSprites holds rings, edges, extras and trails, then six fixed sprites. Call this before
	 * execute or setMode. ringSprites must not be null because its length is read directly. For
	 * example, 4 rings, 2 edges and 3 trails give 15 slots, with the fixed sprites at 9 to 14.
	 */
	public final void setSprites(Sprite homeSprite, Sprite[] ringSprites, Sprite[] edgeSprites, Sprite[] extraSprites,
			Sprite aimSprite, Sprite actionSprite, Sprite lapStartSprite, Sprite lapCurrentSprite, Sprite lapDialSprite, Sprite attachedSprite,
			Sprite refuelGlowSprite, Sprite[] trailSprites)
	{
		currentSprite = homeSprite;
		this.homeSprite = homeSprite;
		this.attachedSprite = attachedSprite;
		this.ringSprites = ringSprites;
		this.edgeSprites = edgeSprites;
		this.extraSprites = extraSprites;
		ringCount = 0;
		if(ringSprites != null)
		ringCount = this.ringSprites.length;
		spriteCount = ringCount;
		edgeCount = 0;
		if(edgeSprites != null)
		{
			edgeCount = edgeSprites.length;
			spriteCount += edgeCount;
		}
		
		int extraCount = 0;
		if(this.extraSprites != null)
		{
			extraCount = this.extraSprites.length;
			spriteCount += extraCount;
		}
		
		int trailCount = 0;
		if(trailSprites != null)
		{
			trailCount = trailSprites.length;
			spriteCount += trailCount;
		}
		spriteCount += 6;
		allSprites = new Sprite[spriteCount];
		
		for(int i = 0; i < this.ringSprites.length; i++)
		{
			allSprites[i] = this.ringSprites[i];
		}
		
		final int ringOffset = this.ringSprites.length;
		for(int i = 0; i < edgeCount; i++)
		{
			allSprites[ringOffset + i] = edgeSprites[i];
		}
		
		final int edgeOffset = ringOffset + edgeCount;
		for(int i = 0; i < extraCount; i++)
		{
			allSprites[edgeOffset + i] = extraSprites[i];
		}
		
		final int extraOffset = edgeOffset + extraCount;
		for(int i = 0; i < trailCount; i++)
		{
			allSprites[extraOffset + i] = trailSprites[i];
		}
		
		final int trailOffset = extraOffset + trailCount;
		allSprites[trailOffset] = aimSprite;
		allSprites[trailOffset + 1] = actionSprite;
		allSprites[trailOffset + 2] = lapStartSprite;
		
		allSprites[trailOffset + 3] = refuelGlowSprite;
		allSprites[trailOffset + 4] = lapCurrentSprite;
		allSprites[trailOffset + 5] = lapDialSprite;
	}
}
