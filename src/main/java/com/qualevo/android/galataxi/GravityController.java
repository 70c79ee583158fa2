package com.qualevo.android.galataxi;

import android.graphics.PointF;

import com.qualevo.android.library2.game.GameLogic;
import com.qualevo.android.library2.game.Sprite;
import com.qualevo.android.library2.util.MathUtil;
import com.qualevo.android.library2.util.VectorMath;

public final class GravityController extends GameLogic
{
    private Passenger ship;
    
    private PlanetType[] obstacles;
    private Sprite[] bodies;
    private int obstacleCount;
    
    private PointF gravity;
    private PointF force;
    public PointF delta;
    private long lastTime;

    private int loopCount;

    private TaxiLevel world;

    public GravityController(TaxiLevel world)
    {
        super(world);
        this.world = world;
        delta = new PointF();
        force = new PointF();
        gravity = new PointF();
        loopCount = 1;
    }
    
    @Override
    public final void onPause()
    {
        lastTime = 0;
    }
    
    @Override
    public final void advance(long millis)
    {
        if (lastTime == 0)
            lastTime = millis - 2;

        float elapsed = (float) millis - lastTime;

        if (ship.turning && ship.hasFare())
        {
            float acceleration = 0;
            if (world.currentNode == -1)
                acceleration = 0.00014F;
            else
                acceleration = 0.00028F;

            MathUtil.fromAngle(ship.entity.rotation, acceleration * elapsed, delta);
            // only move while the new position stays within range
            float newDistance = MathUtil.length(ship.position.x + delta.x, ship.position.y + delta.y);
            if (newDistance < 4 / 10F)
            {
                ship.position.x += delta.x;
                ship.position.y += delta.y;
            }
        }

        for (int loop = 0; loop < loopCount; loop++)
        {
            if (loop == 0 && world.currentNode != -1 || world.warning)
                continue;

            if (loop == 0)
            {
                {
                    SteeringController controller = ship;

                    int length = obstacleCount;
                    
                    // pull the ship towards each obstacle
                    for (int n = 0; n < length; n++)
                    {
                        
                        PlanetType obstacle = obstacles[n];
                        
                        float dx = obstacle.offsetX - controller.entity.getPositionX();
                        float dy = obstacle.offsetY - controller.entity.getPositionY();
                        float distance = MathUtil.length(dx, dy);

                        VectorMath.gravityForce(elapsed, dx, dy, distance, obstacle.mass, obstacle.outerRadius, force);

                        if (loop == 0)
                        {
                            controller.position.x += force.x;
                            controller.position.y += force.y;
                        }
                    }

                }

            }

        }
        lastTime = millis;
    }
    
    public final void setShip(Passenger ship)
    {
        this.ship = ship;
    }

    public final void setObstacles(PlanetType[] obstacles)
    {
        this.obstacleCount = 0;
        if (obstacles != null)
        {
            this.obstacles = obstacles;
            this.obstacleCount = this.obstacles.length;
        }
    }

    public final void initBodies()
    {
        bodies = new Sprite[loopCount];
        bodies[0] = ship.entity;
    }
    
    @Override
    public final void onRestart()
    {
        lastTime = 0L;
    }

}
