/*
 * Moves the ship each frame by changing its velocity. While the ship thrusts and has fuel, thrust
 * is added along its rotation as long as the speed stays under 0.4. While world.currentNode is -1
 * and no warning is set, the pull of each planet is added as well. The step size is the time since
 * the previous advance call, kept in lastTime; onPause and onRestart clear it, so the next frame
 * uses a fixed 2 ms step. setShip must be called before advance or initBodies.
 */
package com.qualevo.android.galataxi;

import android.graphics.PointF;

import com.qualevo.android.library2.game.GameLogic;
import com.qualevo.android.library2.game.Sprite;
import com.qualevo.android.library2.util.MathUtil;
import com.qualevo.android.library2.util.VectorMath;

public final class GravityController extends GameLogic
{
    private Passenger ship;
    
    private PlanetType[] planets;
    private Sprite[] bodies;
    private int planetCount;
    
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
        // A zero lastTime marks the first frame after creation, pause or restart, and a 2 ms gap
        // stands in for the elapsed time.
        if (lastTime == 0)
            lastTime = millis - 2;

        float elapsed = (float) millis - lastTime;

        if (ship.thrusting && ship.hasFuel())
        {
            float acceleration = 0;
            // Thrust doubles once a node is set: with elapsed 16 ms the step is 0.00224 at -1 and
            // 0.00448 otherwise.
            if (world.currentNode == -1)
                acceleration = 0.00014F;
            else
                acceleration = 0.00028F;

            MathUtil.fromAngle(ship.entity.rotation, acceleration * elapsed, delta);
            // only accelerate while the new velocity stays within range
            float newDistance = MathUtil.length(ship.velocity.x + delta.x, ship.velocity.y + delta.y);
            // Thrust that would bring the speed to 0.4 or more is dropped whole, not clipped, so a
            // ship at that speed can still slow down by thrusting against its motion.
            if (newDistance < 4 / 10F)
            {
                ship.velocity.x += delta.x;
                ship.velocity.y += delta.y;
            }
        }

        for (int loop = 0; loop < loopCount; loop++)
        {
            // By precedence this reads (loop == 0 && currentNode != -1) || warning, so gravity
            // runs only while currentNode is -1 and no warning is set.
            if (loop == 0 && world.currentNode != -1 || world.warning)
                continue;

            if (loop == 0)
            {
                {
                    SteeringController controller = ship;

                    int length = planetCount;
                    
                    // pull the ship towards each planet
                    for (int n = 0; n < length; n++)
                    {
                        
                        PlanetType planet = planets[n];
                        
                        float dx = planet.offsetX - controller.entity.getPositionX();
                        float dy = planet.offsetY - controller.entity.getPositionY();
                        float distance = MathUtil.length(dx, dy);

                        VectorMath.gravityForce(elapsed, dx, dy, distance, planet.mass, planet.outerRadius, force);

                        if (loop == 0)
                        {
                            controller.velocity.x += force.x;
                            controller.velocity.y += force.y;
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

    public final void setPlanets(PlanetType[] planets)
    {
        // A null array keeps the old array but sets the count to zero, so advance then applies no
        // gravity.
        this.planetCount = 0;
        if (planets != null)
        {
            this.planets = planets;
            this.planetCount = this.planets.length;
        }
    }

    public final void initBodies()
    {
        // Sized by loopCount, which is 1, and it needs ship to be set already.
        bodies = new Sprite[loopCount];
        bodies[0] = ship.entity;
    }
    
    @Override
    public final void onRestart()
    {
        lastTime = 0L;
    }

}
