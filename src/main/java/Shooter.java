/*
 * Runs an Enemy of kind 9, 48×48, that paces around a start point, drops when unsupported and
 * strikes or throws near Player2. Each tick refreshes targeting and dispatches on state. State 1
 * paces within patrolRange of xStart and state 4 walks in the facing direction. State 2 falls
 * until it finds a floor and re-anchors xStart, and state 3 damages the player on its cue frame. A
 * tile flagged 0x80 at the feet starts a chain: state 5 clears it, state 6 throws an Actor
 * projectile, and then control returns to state 4. setState picks the frame table and, for state
 * 3, stamps the time that spaces strikes at least 2000 ms apart.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Shooter extends Enemy
{
    public static final int[][] idleFrames = {{0, 300}};
    public static final int[][] walkFrames = {{0, 200}, {1, 200}, {2, 200}, {3, 200}};
    public static final int[][] hitFrames = {{4, 100}, {5, 200, 1}};
    public static final int[][] dieFrames = {{0, 100}, {6, 100}, {7, 100}};
    public static final int[][] shootFrames = {{12, 100}, {13, 200, 1}};
    /**
     * Looped by setState(4) while handleRetreat walks.
     */
    public static final int[][] throwFrames = {{14, 100}, {15, 100}, {16, 100}, {17, 100}};

    static
    {
        int[][] runFrames = {{8, 250}, {9, 250}, {10, 250}, {11, 250}};
    }

    public Shooter(GameLevel game, int x, int y)
    {
        // 9 is also the kind value that saveExtra writes.
        super(game, 9, x, y);
        initSprite();
    }

    public final void loadExtra(DataInputStream in) throws Exception {}

    public final void saveExtra(DataOutputStream out) throws Exception
    {
        // Only the kind value is written, because Shooter has no extra fields and loadExtra reads
        // nothing.
        out.writeInt(9);
    }

    public final void updateBehaviour()
    {
        updateTargeting();
        switch (state)
        {
            case 0: handlePatrol(); break;
            case 1: handleChase(); break;
            case 2: handleAlert(); break;
            case 3: handleShoot(); break;
            case 4: handleRetreat(); break;
            case 5: handleStunned(); break;
            case 6: handleThrow(); break;
        }
    }

    public final void handleStunned()
    {
        moveDirection = facing;
        // Once dieFrames ends, the actor moves on to state 6, which plays hitFrames through
        // handleThrow.
        if (animator.finished) { setState(6); return; }
        animator.advance();
    }

    public final void handleThrow()
    {
        moveDirection = facing;
        if (animator.finished) { setState(4); return; }
        int cue = animator.advance();
        if (cue == 1)
        {
            int cx = moveDirection == 0 ? getLeft() : getRight();
            // Cue 1 of hitFrames spawns an Actor of kind 8 at the front edge, 6 px below the top.
            // State 4 follows when the frames end.
            game.addBullet(new Actor(8, cx, getHitTop() + 6, moveDirection, 0, game.stage));
        }
    }

    public final void handleShoot()
    {
        moveDirection = facing;
        if (animator.finished) { setState(4); return; }
        int cue = animator.advance();
        if (cue == 1)
        {
            // The hit box is 16 px wide and half the height. On the left it begins 16 px before
            // getLeft().
            int cx = moveDirection == 0 ? getLeft() - 16 : getRight();
            game.player.collidesWith(cx, getHitTop() + 4, 16, height / 2, damage);
        }
    }

    public final void handleAlert()
    {
        // Landing re-anchors xStart, so patrolRange is measured from the landing spot.
        if ((probeFloorFlags(0, 0) & 2) == 2)
        {
            xStart = posX;
            setState(1);
            return;
        }
        stepDown(2);
    }

    public final void handlePatrol()
    {
        if (animator.finished) { setState(1); return; }
        // Only animates while either targeting state is 0.
        if (horizontalState == 0 || verticalState == 0) { animator.advance(); return; }

        moveDirection = facing;
        // When probeWall returns 0 for the spot 3 px ahead and 1 px down, the actor waits.
        // Otherwise it starts walking in state 4.
        if (facing == 0 && probeWall(-3, 1) == 0) return;
        if (facing == 1 && probeWall(3, 1) == 0) return;
        setState(4);
    }

    public final void handleChase()
    {
        // Switches to the walk in state 4 when both targeting states are nonzero.
        if (horizontalState != 0 && verticalState != 0) { setState(4); return; }
        // Standing on neither a flag-2 floor nor a ladder-flagged tile starts the fall in state 2.
        if ((probeFloorFlags(0, 0) & 2) != 2
            && !isLadderAtFeet(0, 0))
        {
            setState(2);
            return;
        }

        // Turning costs a tick without moving. It turns once it is more than patrolRange px from
        // xStart. For example, with xStart 200 and patrolRange 40 it turns below 160 or above 240.
        if (moveDirection == 0)
        {
            if (xStart - posX > patrolRange)
            {
                moveDirection = moveDirection == 0 ? 1 : 0;
                return;
            }
            // A flag-2 tile 1 px ahead, or probeWall returning 0 at 3 px ahead and 1 px down,
            // turns it around.
            if ((probeLeftFlags(-1, 0) & 2) == 2
                || probeWall(-3, 1) == 0)
            {
                moveDirection = moveDirection == 0 ? 1 : 0;
                return;
            }
        }
        if (moveDirection == 1)
        {
            if (posX - xStart > patrolRange)
            {
                moveDirection = moveDirection == 0 ? 1 : 0;
                return;
            }
            if ((probeRightFlags(1, 0) & 2) == 2
                || probeWall(3, 1) == 0)
            {
                moveDirection = moveDirection == 0 ? 1 : 0;
                return;
            }
        }

        animator.setFlip(moveDirection);
        animator.advance();
        if (moveDirection == 0) moveLeft(speed);
        else moveRight(speed);
    }

    public final void handleRetreat()
    {
        moveDirection = facing;
        // Both targeting states at 0 sends it back to pacing in state 1.
        if (horizontalState == 0 && verticalState == 0)
        {
            setState(1);
            return;
        }
        if (horizontalState == 1 && verticalState == 1)
        {
            // Strikes only when more than 2000 ms have passed since the last setState(3), which
            // resets lastActionTime. Otherwise it stands.
            if (lastActionTime + 2000 < System.currentTimeMillis())
                setState(3);
            return;
        }
        if ((probeFloorFlags(0, 0) & 2) != 2
            && !isLadderAtFeet(0, 0))
        {
            setState(2);
            return;
        }

        if (moveDirection == 0)
        {
            if ((probeLeftFlags(-1, 0) & 2) == 2
                || probeWall(-3, 1) == 0)
            {
                setState(0);
                return;
            }
        }
        if (moveDirection == 1)
        {
            if ((probeRightFlags(1, 0) & 2) == 2
                || probeWall(3, 1) == 0)
            {
                setState(0);
                return;
            }
        }

        // Checks the tile at the sprite's centre column, 6 px above the feet, for flag 0x80.
        int hit = map.tileFlagsAt(posX + width / 2, getFeetY() - 6);
        if ((hit & 0x80) == 128)
        {
            setState(5);
            clearTile(posX + width / 2, getFeetY() - 6);
            return;
        }

        animator.setFlip(moveDirection);
        // Within 3 px of the player horizontally, it stops in state 0 instead of walking on.
        if (Math.abs(dxToPlayer) < 3) { setState(0); return; }
        animator.advance();
        if (moveDirection == 0) moveLeft(speed);
        else moveRight(speed);
    }

    // Clears a tile and, when it is the upper half of a two-tile pair, restores the lower one from the back layer.
    public final void clearTile(int x, int y)
    {
        int top = 1;
        // Tiles are indexed [column][row] in 16 px cells.
        int headTile = map.tiles[x / 16][y / 16];
        // Example: x 40, y 100 is column 2, row 6. If row 5 holds the same tile, row 5 is cleared
        // and row 6 stays. Otherwise row 6 is cleared and row 7 is copied back from backTiles.
        if (map.tiles[x / 16][(y - 16) / 16] == headTile)
        {
            y -= 16;
            top = 0;
        }
        map.tiles[x / 16][y / 16] = 0;
        if (top == 1) map.tiles[x / 16][(y + 16) / 16] = map.backTiles[x / 16][(y + 16) / 16];
    }

    public final void setState(int newState)
    {
        state = newState;
        switch (newState)
        {
            case 0: animator.play(idleFrames, false); break;
            case 1: animator.play(walkFrames, true); break;
            case 2: animator.play(idleFrames, false); break;
            case 3:
                // Records the strike time that handleRetreat uses for the 2000 ms spacing.
                lastActionTime = System.currentTimeMillis();
                animator.play(shootFrames, false);
                break;
            case 4: animator.play(throwFrames, true); break;
            case 5: animator.play(dieFrames, false); break;
            case 6: animator.play(hitFrames, false); break;
        }
    }

    public final void initSprite()
    {
        // The animator is built before setState(0), which calls animator.play.
        animator = new FrameAnimator(GameAssets.dockWorker, 48, 48, true);
        width = 48;
        height = 48;
        moveDirection = 0;
        setState(0);
    }
}
