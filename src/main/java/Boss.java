/*
 * Runs a boss Enemy of kind 14: 48×40, with the boss and finishable flags set. It stays idle until
 * game.inCombat and then cycles between closing on Player2 and retreating to the right edge of the
 * screen to attack. handleApproach (state 1) is the decision point every finished action returns
 * to. While seekingPlayer, it blocks up close, jumps when more than 40 px away or walks to
 * Player2.worldX. After more than attackRepeats blocks it heads for a spot 32 px inside the
 * screen's right edge, plays slashCombo there, draws a new repeat count and seeks again. Once
 * dead, it switches to state 6 after any jump has ended.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Boss extends Enemy
{
    public int jumpStartIndex;
    /**
     * True while closing on Player2. False while heading for the right screen edge.
     */
    public boolean seekingPlayer = true;
    /**
     * Blocks allowed per approach. Seeking ends when attacksDone exceeds it, so a value of 1 gives
     * two blocks.
     */
    public int attackRepeats = 1;
    /**
     * Destination x for state 4, either Player2.worldX or the wall point.
     */
    public int targetX;
    public int attacksDone;
    /**
     * State active before the latest setState, recorded for every state except 1 and 6. It is
     * saved and loaded.
     */
    public int previousState;

    public static final int[][] idleFrames = {{0, 300}};
    public static final int[][] runFrames = {{0, 200}, {1, 200}, {2, 200}, {3, 200}};
    /**
     * A third entry marks a cue frame. The handlers act when advance() returns 1, 2 or 3, the same
     * numbers used here.
     */
    public static final int[][] leftSwingFrames = {{8, 50}, {9, 50, 1}, {8, 50}, {9, 50, 1}, {8, 50}, {9, 50, 1}, {8, 50}, {9, 50, 1}, {8, 50}, {9, 50, 1}};
    public static final int[][] midSwingFrames = {{10, 50}, {11, 50, 2}, {10, 50}, {11, 50, 2}, {10, 50}, {11, 50, 2}, {10, 50}, {11, 50, 2}, {10, 50}, {11, 50, 2}};
    public static final int[][] rightSwingFrames = {{12, 50}, {13, 50, 3}, {12, 50}, {13, 50, 3}, {12, 50}, {13, 50, 3}, {12, 50}, {13, 50, 3}, {12, 50}, {13, 50, 3}};
    public static final int[][] slashCombo = {{8, 50}, {9, 50, 1}, {10, 50}, {11, 50, 2}, {12, 50}, {13, 50, 3}, {8, 50}, {9, 50, 1}, {10, 50}, {11, 50, 2}, {12, 50}, {13, 50, 3}, {10, 600}};
    public static final int[][] chargeFrames = {{14, 200}, {15, 100, 1}, {16, 100}};
    public static final int[][] jumpFrames = {{17, 100}, {18, 100}, {19, 100, 1}, {19, 100}, {20, 100, 1}, {17, 100}};
    public static final int[][] deathFrames = {{23, 100}};

    /**
     * Rise per tick, read from jumpStartIndex to the end and then back down while falling, so the
     * boss lands at its takeoff height. From index 8 the climb is 3+3+3+2+2+1+0+0 = 14 px.
     */
    public static final int[] jumpArc = {6, 6, 6, 5, 5, 5, 4, 4, 3, 3, 3, 2, 2, 1, 0, 0};
    public static final int[] jumpOffsets = {0, 5, 8};

    static
    {
        int[][] slashFrames = {{4, 100}, {5, 100}, {6, 100}, {7, 100}, {8, 100}};
    }

    public Boss(GameLevel game, int x, int y)
    {
        // 14 is also the kind value that saveExtra writes first.
        super(game, 14, x, y);
        initSprite();
    }

    public final void loadExtra(DataInputStream in) throws Exception
    {
        // Reads in the same order saveExtra writes, after the leading 14.
        previousState = in.readInt();
        seekingPlayer = in.readBoolean();
        jumpStartIndex = in.readInt();
        targetX = in.readInt();
        attacksDone = in.readInt();
        attackRepeats = in.readInt();
    }

    public final void saveExtra(DataOutputStream out) throws Exception
    {
        out.writeInt(14);
        out.writeInt(previousState);
        out.writeBoolean(seekingPlayer);
        out.writeInt(jumpStartIndex);
        out.writeInt(targetX);
        out.writeInt(attacksDone);
        out.writeInt(attackRepeats);
    }

    public final void updateBehaviour()
    {
        // Caps stunTimer at 5 on every tick.
        if (stunTimer > 5) stunTimer = 5;
        // A jump (state 3) runs until it lands in state 1, and the next tick then switches to
        // death.
        if (dead && state != 3 && state != 6)
        {
            setState(6);
            return;
        }
        // State 6 has no handler, so a dead boss stays in place on its single frame. States 8 to
        // 10 share the swing handler.
        switch (state)
        {
            case 0: handleIdle(); break;
            case 1: handleApproach(); break;
            case 2: handleAttackSwing(); break;
            case 3: handleJumpArc(); break;
            case 4: handleMoveToTarget(); break;
            case 5: handleBlock(); break;
            case 8: handleAttackSwing(); break;
            case 9: handleAttackSwing(); break;
            case 10: handleAttackSwing(); break;
        }
    }

    public final void handleIdle()
    {
        if (game.inCombat)
        {
            moveDirection = facing;
            setState(1);
        }
        else
        {
            animator.advance();
        }
    }

    public final void handleApproach()
    {
        updateTargeting();
        moveDirection = facing;
        animator.setFlip(moveDirection);
        if (seekingPlayer)
        {
            // Blocks when both targeting states are 1. Each block counts toward attackRepeats.
            if (horizontalState == 1 && verticalState == 1)
            {
                setState(5);
                attacksDone++;
                if (attacksDone > attackRepeats) seekingPlayer = false;
            }
            else if (Math.abs(dxToPlayer) > 40)
            {
                // Index 8 of jumpArc, giving the 14 px jump.
                jumpStartIndex = jumpOffsets[2];
                setState(3);
            }
            else
            {
                targetX = Player2.worldX;
                setState(4);
            }
            return;
        }
        // Example: with scrollX 0 and screenWidth 240, wallX is 208. The slash starts at posX 200
        // or more, and the boss jumps while posX is below 176.
        int wallX = Camera.scrollX + MainCanvas.screenWidth - 32;
        if (posX >= wallX - 8)
        {
            setState(2);
            seekingPlayer = true;
            // nextInt(3) is 0 to 2, so the new repeat count is 1 to 3.
            attackRepeats = Math.abs(game.random.nextInt(3)) + 1;
            attacksDone = 0;
            return;
        }
        moveDirection = 1;
        animator.setFlip(moveDirection);
        if (posX + 32 < wallX)
        {
            jumpStartIndex = jumpOffsets[2];
            setState(3);
        }
        else
        {
            targetX = wallX;
            setState(4);
        }
    }

    public final void handleMoveToTarget()
    {
        animator.setFlip(moveDirection);
        // moveDirection is not updated here. A target behind the boss, such as moveDirection 0
        // with posX at or below targetX, sends it straight back to state 1.
        if (moveDirection == 0)
        {
            if (posX > targetX) moveLeft(speed);
            else setState(1);
        }
        if (moveDirection == 1)
        {
            if (posX < targetX) moveRight(speed);
            else setState(1);
        }
        animator.advance();
    }

    public final void handleAttackSwing()
    {
        // Checks finished before advancing so the last frame is not stepped past.
        if (animator.finished) { setState(1); return; }
        int cue = animator.advance();
        if (cue > 0)
        {
            int cx = moveDirection == 0 ? getLeft() : getRight();
            // Cues 1, 2 and 3 spawn Actor kinds 11, 12 and 13 at the front edge, 12 px below the
            // top. In slashCombo these fire six times before the 600-duration hold frame.
            if (cue == 1) game.addBullet(new Actor(11, cx, getHitTop() + 12, moveDirection, 2, game.stage));
            if (cue == 2) game.addBullet(new Actor(12, cx, getHitTop() + 12, moveDirection, 2, game.stage));
            if (cue == 3) game.addBullet(new Actor(13, cx, getHitTop() + 12, moveDirection, 2, game.stage));
        }
        animator.setFlip(moveDirection);
    }

    public final void handleJumpArc()
    {
        // Moves up to 4 px per tick sideways, limited by the screen edge, while the arc runs.
        if (moveDirection == 0) walkToScreenLeft(4);
        else walkToScreenRight(4);

        if (jumpPhase == 2)
        {
            posY -= jumpArc[attackCounter];
            attackCounter++;
            if (attackCounter == jumpArc.length)
            {
                jumpPhase = 3;
                attackCounter = jumpArc.length - 1;
                // At the apex the counter is held on the last index and aggressive is cleared, so
                // the descent can catch the next cue 1.
                aggressive = false;
            }
            else if (!aggressive)
            {
                int cue = animator.advance();
                if (cue == 1) aggressive = true;
            }
        }
        else
        {
            posY += jumpArc[attackCounter];
            attackCounter--;
            // With jumpStartIndex 8, the counter steps 15 to 7 and lands once it reaches 7, after
            // adding jumpArc[8].
            if (attackCounter == jumpStartIndex + 1) animator.advance();
            if (attackCounter == jumpStartIndex - 1)
            {
                setState(1);
                return;
            }
            else if (!aggressive)
            {
                int cue = animator.advance();
                if (cue == 1) aggressive = true;
            }
        }
        animator.setFlip(moveDirection);
    }

    public final void handleBlock()
    {
        animator.setFlip(moveDirection);
        if (animator.finished) { setState(1); return; }
        int cue = animator.advance();
        if (cue == 1)
        {
            // The hit box is 16 px wide and half the height. On the left it starts 16 px before
            // getLeft().
            int cx = moveDirection == 0 ? getLeft() - 16 : getRight();
            game.player.collidesWith(cx, getHitTop() + 4, 16, height / 2, damage);
        }
    }

    public final void initSprite()
    {
        animator = new FrameAnimator(GameAssets.blackNoah, 48, 40, true);
        width = 48;
        height = 40;
        moveDirection = 0;
        setState(0);
        boss = true;
        finishable = true;
    }

    public final void setState(int newState)
    {
        // state is assigned after the switch, so previousState gets the state being left.
        switch (newState)
        {
            case 0:
                previousState = state;
                animator.play(idleFrames, false);
                break;
            case 1:
                animator.play(idleFrames, false);
                break;
            case 2:
                previousState = state;
                animator.play(slashCombo, false);
                break;
            case 3:
                previousState = state;
                jumpPhase = 2;
                attackCounter = jumpStartIndex;
                aggressive = false;
                animator.play(jumpFrames, false);
                break;
            case 4:
                previousState = state;
                animator.play(runFrames, true);
                break;
            case 5:
                previousState = state;
                animator.play(chargeFrames, false);
                break;
            case 6:
                animator.play(deathFrames, false);
                break;
            case 8:
                previousState = state;
                animator.play(leftSwingFrames, false);
                break;
            case 9:
                previousState = state;
                animator.play(midSwingFrames, false);
                break;
            case 10:
                previousState = state;
                animator.play(rightSwingFrames, false);
                break;
        }
        state = newState;
    }
}
