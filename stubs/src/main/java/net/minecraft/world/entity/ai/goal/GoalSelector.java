// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.goal.GoalSelector, for running the mod here.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Each tick: running goals that can no longer continue stop; then, by priority, usable goals
 * start when no running goal of the same or a better priority holds one of their flags (running
 * goals of a worse priority holding them are stopped); then the running goals tick. Between two
 * such ticks the mob may only tick the running goals that ask for every tick.
 */
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        this.goals.add(new Entry(priority, goal));
        this.goals.sort(Comparator.comparingInt(entry -> entry.priority));
    }

    public void tick() {
        for (Entry entry : this.goals) {
            if (entry.running && !entry.goal.canContinueToUse()) {
                entry.running = false;
                entry.goal.stop();
            }
        }
        for (Entry entry : this.goals) {
            if (entry.running || !this.flagsFreeFor(entry) || !entry.goal.canUse()) {
                continue;
            }
            for (Entry other : this.goals) {
                if (other.running && !Collections.disjoint(other.goal.getFlags(), entry.goal.getFlags())) {
                    other.running = false;
                    other.goal.stop();
                }
            }
            entry.running = true;
            entry.goal.start();
        }
        this.tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean tickAllRunning) {
        for (Entry entry : this.goals) {
            if (entry.running && (tickAllRunning || entry.goal.requiresUpdateEveryTick())) {
                entry.goal.tick();
            }
        }
    }

    private boolean flagsFreeFor(Entry entry) {
        for (Entry other : this.goals) {
            if (other.running && !Collections.disjoint(other.goal.getFlags(), entry.goal.getFlags())
                    && (other.priority <= entry.priority || !other.goal.isInterruptable())) {
                return false;
            }
        }
        return true;
    }

    private static final class Entry {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
