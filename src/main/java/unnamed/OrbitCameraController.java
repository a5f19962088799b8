/*
 * Turns touch gestures into camera motion around the world origin: input reaches the
 * GestureDetector overrides and the nested OrbitGestureListener, which set pending yaw, pitch and
 * zoom offsets or fling and pan velocities, and update(deltaTime) works these off in small steps
 * before re-aiming the camera at the origin. After any distance change updateCamera recomputes
 * clip planes and controller speeds from cameraDistance, then updateRotationSpeed rescales drag
 * rotation. The camera, offsets and velocities are static, so a second controller replaces the
 * first one's camera and resets their shared values. Most short public methods only forward to
 * updateAngles, setZoomTarget, updateRotationSpeed, updateCamera or snapToHorizon.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;

public class OrbitCameraController extends GestureDetector {

    /**
     * Static: every controller reads the camera the most recent constructor stored.
     */
    public static Camera camera;
    public MenuController controller;
    public Vector3 pivot;
    public boolean allowPan;
    public boolean dragging;
    /**
     * Holds the button of the first single touch, not its pointer index; -1 when no touch drives
     * rotation.
     */
    public int activePointer;
    /**
     * One bit per pointer index that is down; dragging is true whenever this is not exactly one
     * bit, including zero.
     */
    public int touchFlags;
    public int screenWidth;
    public int screenHeight;
    public int dragPointer;
    public float lastTouchX, lastTouchY;
    public float yawAngle, pitchAngle;
    public boolean autoRotate;
    /**
     * Degrees of rotation per full screen width or height of drag; updateRotationSpeed sets it to
     * rotateFactor times (cameraDistance - 30).
     */
    public float rotateScale, rotateFactor;
    /**
     * Degrees the view direction must stay away from straight up or down.
     */
    public int minPitch;
    /**
     * Set by every camera change; update() then calls lookAt and camera.update once and clears it.
     */
    public boolean cameraDirty;
    public float dragDeltaX, dragDeltaY;
    /**
     * Degrees per second at which update works off yawOffset and pitchOffset.
     */
    public float yawSpeedMax, pitchSpeedMax;
    /**
     * decelRate slows roll and pitch flings per second; panAccel pulls panVelocity back toward
     * zero per second.
     */
    public float rollAccel, decelRate, panAccel;
    /**
     * Distance units per second for the stepped zoom in update.
     */
    public float zoomSpeed;

    public final OrbitGestureListener gestureListener;
    public float step;
    public float decayed;
    public float horizonRatio, horizonRadius;
    public float maxDistance;
    /** maxDistance under the name GameScreen5 reads (set with it in the constructor). */
    public final float defaultZoom;
    public float orbitSpeed;
    public float distance;
    /**
     * Scratch vectors reused by the rotation and move code; axis holds either the flattened pitch
     * axis or a translation.
     */
    public final Vector3 axis;
    public final Vector3 scratch;

    public OrbitCameraController(OrbitGestureListener gestureListener, MenuController controller, Camera camera) {
        super(gestureListener);
        this.screenWidth = Gdx.graphics.getWidth();
        this.screenHeight = Gdx.graphics.getHeight();
        this.cameraDirty = false;
        this.dragPointer = 0;
        this.pivot = new Vector3();
        this.allowPan = true;
        this.autoRotate = false;
        this.rotateScale = 180.0F;
        this.rotateFactor = 1.9098593F;
        this.minPitch = 10;
        this.yawSpeedMax = 360.0F;
        this.pitchSpeedMax = 180.0F;
        this.zoomSpeed = 90.0F;
        this.decayed = 0.0F;
        this.rollAccel = 6.0F;
        this.decelRate = 8.0F;
        this.panAccel = 5.0F;
        this.activePointer = -1;
        this.axis = new Vector3();
        this.scratch = new Vector3();
        this.distance = 0.0F;
        this.gestureListener = gestureListener;
        // Back-reference the listener needs for moveCamera, the screen width and the tap target.
        gestureListener.owner = this;
        OrbitCameraController.camera = camera;
        this.controller = controller;
        // Only the viewport aspect matters: for an 800 by 480 viewport, 480 * 40.5 / (0.662 * 800)
        // is about 36.7.
        this.maxDistance = camera.viewportHeight * 40.5F / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth);
        this.defaultZoom = this.maxDistance;
        this.radius = this.baseDistance = this.baseZoom = this.maxDistance;
        this.globeRadius = this.maxDistance;
        this.minDistance = this.maxDistance;
        // The statics may still hold a previous controller's motion, so they are zeroed here.
        rollVelocity = 0.0F;
        pitchVelocity = 0.0F;
        panVelocity = 0.0F;
        zoomOffset = 0.0F;
        yawOffset = 0.0F;
        pitchOffset = 0.0F;
        // Order matters: the direction is first pulled inside the pitch limit, updateCamera then
        // sets cameraDistance, which updateRotationSpeed reads; cameraDirty makes the first
        // update() re-aim the camera.
        this.snapToHorizon();
        this.updateCamera();
        this.updateRotationSpeed();
        this.cameraDirty = true;
    }

    public OrbitCameraController(MenuController controller, Camera camera) {
        this(new OrbitGestureListener(), controller, camera);
    }

    // The bc games' names (docs/names.tsv, OrbitCameraController lines): radius / baseDistance =
    // maxDistance (set once above); flyTo = updateAngles; zoomTo / setTargetDistance = setZoomTarget;
    // syncDistance / clampDistance = updateRotationSpeed; applyTransform / applyToCamera =
    // updateCamera (the twins' order: the speed, then the distance); clampPosition = snapToHorizon.
    public final float radius, baseDistance;
    /** maxDistance under CapitalGameScreen's name (set once above). */
    public final float minDistance;
    /** maxDistance under CitySightsScreen's name (set once above). */
    public final float baseZoom;
    /** maxDistance under RaceScreen2's name (set once above). */
    public final float globeRadius;

    /** snapToHorizon under CitySightsScreen's name. */
    public void resetView() {
        snapToHorizon();
    }

    public void flyTo(float targetX, float targetY, float targetZ) {
        updateAngles(targetX, targetY, targetZ);
    }

    public void zoomTo(float targetZoom) {
        setZoomTarget(targetZoom);
    }

    public void setTargetDistance(float targetZoom) {
        setZoomTarget(targetZoom);
    }

    public void syncDistance() {
        updateRotationSpeed();
    }

    public void clampDistance() {
        updateRotationSpeed();
    }

    public void applyTransform() {
        updateCamera();
    }

    public void applyToCamera() {
        updateCamera();
    }

    /** setZoomTarget under RaceScreen's name. */
    public void setDistance(float targetZoom) {
        setZoomTarget(targetZoom);
    }

    /** updateRotationSpeed under RaceScreen2's name. */
    public void applyLimits() {
        updateRotationSpeed();
    }

    public void clampPosition() {
        snapToHorizon();
    }

    // GameScreen8's names: rotateTo = updateAngles, applyPosition = snapToHorizon.
    public void rotateTo(float targetX, float targetY, float targetZ) {
        updateAngles(targetX, targetY, targetZ);
    }

    public void applyPosition() {
        snapToHorizon();
    }

    // GameScreen14's names: updateDistance = setZoomTarget, update() = updateCamera.
    public void updateDistance(float targetZoom) {
        setZoomTarget(targetZoom);
    }

    public void update() {
        updateCamera();
    }

    /**
     * Distance from the origin cached by updateCamera; updateAngles, setZoomTarget,
     * updateRotationSpeed and the listener read it, so it lags until updateCamera runs after a
     * move.
     */
    public static float cameraDistance;
    /**
     * Pending changes that update works off: yaw and pitch in degrees, zoomOffset in distance
     * units with positive meaning farther out; any above 0.1 in size blocks most new gestures.
     */
    public static float yawOffset;
    public static float pitchOffset;
    public static float zoomOffset;
    /**
     * Fling speeds in degrees per second, each decaying by decelRate per second until it would
     * change sign.
     */
    public static float rollVelocity;
    public static float pitchVelocity;
    /**
     * Fling velocity in pixels per second times these and (cameraDistance - 30) gives the fling
     * speed.
     */
    public static float pitchFlingScale = -7.0E-4F;
    public static float rollFlingScale = -0.0014F;
    /**
     * Distance units per second along the view direction; positive moves toward the origin.
     */
    public static float panVelocity;
    public static float dragRate;
    public static float dragScale = 1.0F;
    public static float panScale = 50.0F;

    /**
     * Rerun after every distance change. At cameraDistance 60: horizonRatio 15, far 45.1, near
     * 29.9, horizonRadius sqrt(900 - 225), about 25.98.
     */
    public void updateCamera() {
        // Distance from the origin, so every value below assumes the orbit centre is at (0,0,0).
        cameraDistance = camera.position.len();
        horizonRatio = 900.0F / cameraDistance;
        camera.far = cameraDistance - horizonRatio + 0.1F;
        // moveCamera refuses steps ending at or inside 31.5, so moves made through it leave near
        // at 1.4 or more.
        camera.near = cameraDistance - 30.0F - 0.1F;
        this.controller.setSpeed(cameraDistance);
        // 810000 is 900 squared, so this is sqrt(900 - horizonRatio squared); for distances under
        // 30 the argument is negative and the result is NaN.
        this.horizonRadius = (float) Math.sqrt((double) (900.0F - 810000.0F / (cameraDistance * cameraDistance)));
        // At distance 60 on a 1080-pixel-high screen: 1080 * 25.98 / (45 * 1.3238) is about 471.
        this.orbitSpeed = (float) this.screenHeight * horizonRadius / ((cameraDistance - horizonRatio) * 1.3238F);
        this.controller.setDelay(orbitSpeed);
    }

    public void rotateYaw(float deltaTime) {
        camera.rotateAround(Vector3.Zero, Vector3.Y, deltaTime * 3.0F * -1.0F);
        this.cameraDirty = true;
    }

    /**
     * Rotates around the pivot; returns false only when the pitch step would flip the view direction.
     */
    public boolean rotateOnDrag(float deltaX, float deltaY, int pointer) {
        // Only a touch whose stored button equals dragPointer (0) rotates; others report the drag
        // as handled.
        if (pointer != this.dragPointer)
            return true;

        // At distance 60 rotateScale is about 57.3, so dragging half the screen width turns the
        // camera about 28.6 degrees.
        camera.rotateAround(pivot, Vector3.Y, -rotateScale * deltaX);
        cameraDirty = true;

        // Cross product of direction and up, flattened to y = 0, so pitch turns about a level axis.
        axis.set(camera.direction).crs(camera.up).y = 0f;
        // The pitch is tried on a copy so it can be dropped without touching the camera.
        scratch.set(camera.direction.cpy().rotate(axis, rotateScale * deltaY));

        // A sign change in x or z is treated as flipping the view and the pitch is dropped; the
        // yaw above stays applied.
        if (Math.signum(scratch.x) != Math.signum(camera.direction.x) || Math.signum(scratch.z) != Math.signum(camera.direction.z)) {
            return false;
        }

        // With minPitch 10 the absolute y may reach about 0.985; steeper steps are skipped, not
        // clipped.
        if (!(Math.abs(scratch.y) > Math.cos(Math.toRadians(minPitch)))) {
            camera.rotateAround(pivot, axis.nor(), rotateScale * deltaY);
            cameraDirty = true;
        }
        return true;
    }

    public void snapToHorizon() {
        axis.set(camera.direction).crs(camera.up).y = 0f;

        if (Math.abs(camera.direction.y) > Math.cos(Math.toRadians(minPitch))) {
            float snapAngle;
            if (camera.direction.y < 0) {
                // Looking down with y -0.9962, acos(0.9962) is 5 degrees, so the snap angle is 10
                // - 5 = 5 degrees.
                snapAngle = minPitch - (float) Math.toDegrees(Math.acos(-camera.direction.y));
            } else {
                snapAngle = (float) Math.toDegrees(Math.acos(camera.direction.y)) - minPitch;
            }

            camera.rotateAround(pivot, axis.nor(), snapAngle);
            // Stops any pitch fling so it can't push past the limit again.
            pitchVelocity = 0f;
        }
    }

    public void updateAngles(float targetX, float targetY, float targetZ) {
        // targetY is the angle from the +Y axis, clamped to minPitch through 180 - minPitch; with
        // minPitch 10, 5 becomes 10 and 175 becomes 170.
        if (targetY < minPitch) {
            targetY = minPitch;
        } else if (targetY > 180 - minPitch) {
            targetY = 180 - minPitch;
        }

        // Uses the cached cameraDistance, so updateCamera must have run since the last move.
        pitchAngle = (float) Math.toDegrees(Math.acos(camera.position.y / cameraDistance));
        yawAngle = (float) Math.toDegrees(MathUtils.atan2(camera.position.x, camera.position.z));

        yawOffset = targetX - yawAngle;
        // Wraps to the shorter turn: target 170 from current -170 gives 340, reduced to -20.
        if (yawOffset > 180.0F)
            yawOffset -= 360.0F;
        if (yawOffset < -180.0F)
            yawOffset += 360.0F;

        pitchOffset = targetY - pitchAngle;
        zoomOffset = targetZ - cameraDistance;
    }

    public void setZoomTarget(float targetZoom) {
        // From distance 60, target 70 stores 10, which update then covers outward at zoomSpeed.
        zoomOffset = targetZoom - cameraDistance;
    }

    public void update(float deltaTime) {
        if (this.autoRotate) {
            this.rotateYaw(deltaTime);
        }

        // Pan decays toward zero: -12 with deltaTime 0.5 moves -6, then becomes -9.5; the clamp
        // keeps it within 20 of zero.
        if (panVelocity < 0) {
            this.moveCamera(panVelocity * deltaTime);
            panVelocity = MathUtils.clamp(panVelocity + panAccel * deltaTime, (float) -20, (float) 0);
        } else if (panVelocity > 0) {
            this.moveCamera(panVelocity * deltaTime);
            panVelocity = MathUtils.clamp(panVelocity - panAccel * deltaTime, (float) 0, (float) 20);
        }

        // Large pending angle changes first move the camera outwards
        if ((Math.abs(yawOffset) > 20.0F || Math.abs(pitchOffset) > 20.0F) && cameraDistance < maxDistance * 0.75F) {
            // With zoomSpeed 90 and deltaTime 0.1 the camera backs out 9 units, and zoomOffset
            // drops by 9 so the final target distance stays the same.
            distance = cameraDistance + deltaTime * zoomSpeed;
            zoomOffset += -(distance - cameraDistance);
            // Scaling the position along its own ray changes distance without changing the viewing
            // angles.
            camera.position.nor().scl(distance);
            this.updateCamera();
            this.updateRotationSpeed();
            this.cameraDirty = true;
        } else if (zoomOffset > 0.1F) {
            // Steps zoomSpeed * deltaTime outward, or the whole remainder once that step would
            // overshoot, landing on the target.
            if (deltaTime * zoomSpeed < zoomOffset) {
                axis.set(camera.direction).scl(-zoomSpeed * deltaTime);
                camera.translate(axis);
                zoomOffset -= zoomSpeed * deltaTime;
            } else {
                axis.set(camera.direction).scl(-zoomOffset);
                camera.translate(axis);
                zoomOffset = 0.0F;
            }
            this.updateCamera();
            this.updateRotationSpeed();
            this.cameraDirty = true;
        } else if (Math.abs(yawOffset) > 0.1) {
            // Overshoot check: yawOffset 2 with step 360 * 0.016 = 5.76 leaves -3.76, a sign
            // change, so the step becomes 2.
            step = (float) Math.signum(yawOffset) * yawSpeedMax * deltaTime;
            float steppedRemaining = yawOffset - step;
            if ((float) Math.signum(yawOffset) != (float) Math.signum(steppedRemaining)) {
                step = yawOffset;
            }

            yawOffset -= step;
            camera.rotateAround(Vector3.Zero, Vector3.Y, step);
            this.cameraDirty = true;
        } else if (Math.abs(pitchOffset) > 0.1) {
            step = (float) Math.signum(pitchOffset) * pitchSpeedMax * deltaTime;
            float steppedRemaining = pitchOffset - step;
            if ((float) Math.signum(pitchOffset) != (float) Math.signum(steppedRemaining)) {
                step = pitchOffset;
            }

            pitchOffset -= step;
            axis.set(camera.direction).crs(camera.up).y = 0f;
            camera.rotateAround(Vector3.Zero, axis, step);
            this.cameraDirty = true;
        } else if (zoomOffset < -0.1F) {
            if (deltaTime * zoomSpeed < -zoomOffset) {
                axis.set(camera.direction).scl(zoomSpeed * deltaTime);
                camera.translate(axis);
                zoomOffset += zoomSpeed * deltaTime;
            } else {
                axis.set(camera.direction).scl(-zoomOffset);
                camera.translate(axis);
                zoomOffset = 0.0F;
            }
            this.updateCamera();
            this.updateRotationSpeed();
            this.cameraDirty = true;
        }

        // Roll fling: 0.05 degrees per second with decelRate 8 and deltaTime 0.016 would decay to
        // -0.078, so it stops at zero instead of reversing.
        if (Math.abs(rollVelocity) > 0.0F) {
            camera.rotateAround(Vector3.Zero, Vector3.Y, rollVelocity * deltaTime);
            this.cameraDirty = true;
            decayed = rollVelocity - (float) Math.signum(rollVelocity) * decelRate * deltaTime;
            if (Math.signum(decayed) != Math.signum(rollVelocity))
                rollVelocity = 0.0F;
            else
                rollVelocity = decayed;
        }

        if (Math.abs(pitchVelocity) > 0.0F) {
            axis.set(camera.direction).crs(camera.up).y = 0f;
            scratch.set(camera.direction).rotate(axis, pitchVelocity * deltaTime);
            // Same flip and minPitch tests as rotateOnDrag; either one zeroes the fling.
            if (Math.signum(scratch.x) != Math.signum(camera.direction.x) || Math.signum(scratch.z) != Math.signum(camera.direction.z)) {
                pitchVelocity = 0.0F;
            }

            if (Math.abs(scratch.y) > Math.cos(Math.toRadians(minPitch))) {
                pitchVelocity = 0.0F;
            } else {
                camera.rotateAround(pivot, axis.nor(), pitchVelocity * deltaTime);
                this.cameraDirty = true;
            }

            decayed = pitchVelocity - (float) Math.signum(pitchVelocity) * decelRate * deltaTime;
            if (Math.signum(decayed) != Math.signum(pitchVelocity))
                pitchVelocity = 0.0F;
            else
                pitchVelocity = decayed;
        }

        // One lookAt and matrix update per frame however many steps moved the camera; lookAt keeps
        // the direction pointed at the origin, which the direction-based zoom and pan steps rely
        // on to change distance.
        if (this.cameraDirty) {
            camera.lookAt(0, 0, 0);
            camera.update();
            this.cameraDirty = false;
        }
    }

    public void updateRotationSpeed() {
        // At distance 60 this is about 57.3, at 31.5 about 2.9, and below 30 it turns negative.
        this.rotateScale = this.rotateFactor * (cameraDistance - 30.0F);
    }

    /**
     * amount is along the view direction. Negative amounts are refused beyond maxDistance and positive ones at or
     * inside 31.5, both judged on the resulting position. Returns false in every case.
     */
    public boolean moveCamera(float amount) {
        // Measured on scratch first; the camera only moves after both limits pass.
        axis.set(camera.direction).scl(amount);
        distance = scratch.set(axis).add(camera.position).len();

        if (this.distance > this.maxDistance && amount < 0)
            return false;

        if (distance <= 31.5f && amount > 0)
            return false;

        camera.translate(axis);
        Gdx.app.debug("TST", "camera.pos.len = " + camera.position.len());
        this.updateCamera();
        this.updateRotationSpeed();
        this.cameraDirty = true;
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        this.autoRotate = false;
        // One finger sets flags to 1 and rotation can start; a second finger makes 3, dragging
        // turns true and single-finger rotation stops.
        this.dragging = !MathUtils.isPowerOfTwo(this.touchFlags |= 1 << pointer);
        if (this.dragging) {
            this.activePointer = -1;
        } else if (this.activePointer < 0) {
            this.lastTouchX = (float) screenX;
            this.lastTouchY = (float) screenY;
            // Stores the button, which touchUp and rotateOnDrag compare against.
            this.activePointer = button;
        }

        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Drags are ignored while any pending offset exceeds 0.1.
        if (Math.abs((double) pitchOffset) > 0.1 || Math.abs((double) yawOffset) > 0.1 || Math.abs((double) zoomOffset) > 0.1) {
            return false;
        } else {
            boolean rotated = super.touchDragged(screenX, screenY, pointer);
            if (!rotated && this.activePointer >= 0) {
                // Deltas are fractions of the screen, y flipped because screen y grows downward:
                // 108 pixels up on a 1080-pixel screen gives dragDeltaY 0.1.
                this.dragDeltaX = ((float) screenX - this.lastTouchX) / (float) this.screenWidth;
                this.dragDeltaY = (lastTouchY - (float) screenY) / (float) this.screenHeight;
                this.lastTouchX = (float) screenX;
                this.lastTouchY = (float) screenY;
                rotated = this.rotateOnDrag(dragDeltaX, dragDeltaY, this.activePointer);
            }

            return rotated;
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        this.dragging = !MathUtils.isPowerOfTwo(this.touchFlags &= ~(1 << pointer));
        // activePointer holds a button, so it is compared with button, not pointer.
        if (button == this.activePointer)
            this.activePointer = -1;

        return super.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean scrolled(float fx, float fy) {
        if (Math.abs(pitchOffset) > 0.1 || Math.abs(yawOffset) > 0.1 || Math.abs(zoomOffset) > 0.1) {
            return false;
        } else {
            // At distance 60, scroll 1 and panScale 50 give -15, moving outward; scroll 2 gives
            // -30, which the first update uses once before clamping to -20.
            panVelocity = cameraDistance * -1.0F * fy * panScale / 200.0F;
            return true;
        }
    }

    /**
     * Callbacks write the controller's static state and all return false, zoom through moveCamera.
     */
    public static class OrbitGestureListener extends GestureDetector.GestureAdapter {
        public OrbitCameraController owner;
        public long dragStartTime;
        public float startX;
        public float totalDrag;

        @Override
        public boolean fling(float v, float v1, int i) {
            // Flings are ignored while a pan is coasting or any offset is pending; every path
            // returns false.
            if (OrbitCameraController.panVelocity != 0.0F) {
                return false;
            } else if (!(Math.abs(OrbitCameraController.pitchOffset) > 0.1) && !(Math.abs(OrbitCameraController.yawOffset) > 0.1) && !(Math.abs(OrbitCameraController.zoomOffset) > 0.1)) {
                // Fling speed grows with distance past 30: vertical 1000 px/s at distance 60 gives
                // pitchVelocity -0.0007 * 1000 * 30 = -21, horizontal gives rollVelocity -42. The
                // larger component wins and the other is zeroed.
                float offset = OrbitCameraController.cameraDistance - 30.0F;
                if (Math.abs(v1) > Math.abs(v)) {
                    OrbitCameraController.pitchVelocity = OrbitCameraController.pitchFlingScale * v1 * offset;
                    OrbitCameraController.rollVelocity = 0.0F;
                } else {
                    OrbitCameraController.rollVelocity = OrbitCameraController.rollFlingScale * v * offset;
                    OrbitCameraController.pitchVelocity = 0.0F;
                }

                return false;
            } else {
                return false;
            }
        }

        @Override
        public boolean zoom(float v, float v1) {
            if (!(Math.abs(OrbitCameraController.pitchOffset) > 0.1) && !(Math.abs(OrbitCameraController.yawOffset) > 0.1) && !(Math.abs(OrbitCameraController.zoomOffset) > 0.1)) {
                // startX holds the previous spread change, so this is the change since the last
                // call: 54 more pixels on a 1080-wide screen gives 0.05.
                OrbitCameraController.dragRate = (v1 - v - this.startX) / (float) this.owner.screenWidth;
                // totalDrag is reset by touchDown, so the first zoom call after it records the
                // start time pinchStop measures from.
                if (this.totalDrag == 0.0F) {
                    this.dragStartTime = TimeUtils.millis();
                }

                this.totalDrag += OrbitCameraController.dragRate;
                this.startX = v1 - v;
                // At distance 60 a rate of 0.05 gives moveCamera(1.5), a step toward the origin as
                // the fingers spread.
                return this.owner.moveCamera(OrbitCameraController.dragScale * (OrbitCameraController.cameraDistance - 30.0F) * OrbitCameraController.dragRate);
            } else {
                return false;
            }
        }

        @Override
        public boolean pan(float v, float v1, float v2, float v3) {
            return false;
        }

        @Override
        public boolean tap(float v, float v1, int i, int i1) {
            // controller.isInside receives the coordinates only when idle and panning is allowed.
            if (!(Math.abs(OrbitCameraController.pitchOffset) > 0.1) && !(Math.abs(OrbitCameraController.yawOffset) > 0.1) && !(Math.abs(OrbitCameraController.zoomOffset) > 0.1) && this.owner.allowPan) {
                this.owner.controller.isInside((int) v, (int) v1);
            }

            return false;
        }

        @Override
        public boolean touchDown(float v, float v1, int i, int i1) {
            // A new touch resets the zoom tracking and halts all coasting motion, but only when no
            // offset is pending.
            if (!(Math.abs(OrbitCameraController.pitchOffset) > 0.1) && !(Math.abs(OrbitCameraController.yawOffset) > 0.1) && !(Math.abs(OrbitCameraController.zoomOffset) > 0.1)) {
                this.startX = 0.0F;
                this.totalDrag = 0.0F;
                OrbitCameraController.rollVelocity = 0.0F;
                OrbitCameraController.pitchVelocity = 0.0F;
                OrbitCameraController.panVelocity = 0.0F;
            }

            return false;
        }

        @Override
        public boolean pinch(Vector2 vector2, Vector2 vector21, Vector2 vector22, Vector2 vector23) {
            return false;
        }

        @Override
        public boolean longPress(float v, float v1) {
            return false;
        }

        @Override
        public void pinchStop() {
            // Turns the accumulated spread into coasting pan: totalDrag 0.2 at distance 60 over
            // 500 ms gives 0.2 * 60 * 50 / 500 = 1.2; gestures of 50 ms or less leave panVelocity
            // unchanged.
            if (!(Math.abs(OrbitCameraController.pitchOffset) > 0.1) && !(Math.abs(OrbitCameraController.yawOffset) > 0.1)) {
                long elapsed = TimeUtils.timeSinceMillis(this.dragStartTime);
                if (elapsed > 50L) {
                    OrbitCameraController.panVelocity = this.totalDrag * OrbitCameraController.cameraDistance * OrbitCameraController.panScale / (float) TimeUtils.timeSinceMillis(this.dragStartTime);
                }

            }
        }
    }

    /** updateAngles / setZoomTarget under the names GameScreen5 calls. */
    public void focusOn(float yaw, float pitch, float distance) {
        updateAngles(yaw, pitch, distance);
    }

    public void setZoom(float targetZoom) {
        setZoomTarget(targetZoom);
    }
}
