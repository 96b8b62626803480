/*
 * Keeps undo and redo history as a list of combined snapshots of the floor layout, the ceiling
 * store and the openings, with index marking the current entry. recordState trims the list,
 * captures all three parts and makes the new entry current. undo and redo move index by one and
 * apply the entry there to all three stores. After each change the bottom bar's undo and redo
 * buttons are updated, and the public methods synchronise on the instance.
 */
package app.geometry;

import java.util.ArrayList;
import java.util.List;

import app.error.ErrorReporter;
import app.overlay4.BottomButtons;

public class UndoHistory {
    private static UndoHistory instance = new UndoHistory();
    /**
     * Entries are ordered oldest first.
     */
    private List<HistoryState> states = new ArrayList();
    private int index = 0;

    private UndoHistory() {
    }

    public static UndoHistory getInstance() {
        return instance;
    }

    private HistoryState captureState() {
        HistoryState state = new HistoryState();
        state.setModelSnapshot(FlatRoomLayout.getInstance().createSnapshot());
        state.setFlatSnapshot(FlatCeilingStore.getInstance().createSnapshot());
        state.setNodes(OpeningManager.getInstance().copyOpenings());
        return state;
    }

    private void updateButtons() {
        boolean redo = this.canRedo();
        BottomButtons.getInstance().setRedoActive(redo);
        boolean undo = this.canUndo();
        BottomButtons.getInstance().setUndoActive(undo);
    }

    /**
     * After an undo, entries beyond index are dropped and at most nine entries ending at index are
     * kept. The size check then trims to nine, so the append in recordState leaves at most ten.
     * For example, ten entries with index 4 keep entries 0 to 4; ten entries with index 9 skip the
     * first branch and lose entry 0.
     */
    private void trimHistory() {
        int limit;
        if (this.index < this.states.size() - 1) {
            List<HistoryState> trimmed = new ArrayList();

            // This loop runs once and puts the current entry first.
            for(limit = this.index; limit <= this.index; ++limit) {
                trimmed.add(0, this.states.get(limit));
            }

            for(limit = this.index - 1; limit >= 0 && trimmed.size() < 9; --limit) {
                trimmed.add(0, this.states.get(limit));
            }

            this.states = trimmed;
        }

        if (this.states.size() >= 10) {
            this.states.remove(0);
        }

    }

    /**
     * Restores the floor layout first, then the ceilings, then the openings.
     */
    private void applyState(HistoryState state) {
        if (state == null) {
            return;
        }

        FlatBase.Snapshot roomSnapshot = state.getModelSnapshot();
        FlatRoomLayout.getInstance().restoreSnapshot(roomSnapshot);
        FlatBase.Snapshot flatSnapshot = state.getFlatSnapshot();
        FlatCeilingStore.getInstance().restoreSnapshot(flatSnapshot);
        List<PlaneItem> openings = state.getNodes();
        OpeningManager.getInstance().restoreOpenings(openings);
    }

    /**
     * With an empty list both canUndo and canRedo return false, so both buttons are switched off.
     */
    public synchronized void clearHistory() {
        this.states.clear();
        this.updateButtons();
    }

    public boolean canRedo() {
        synchronized (this) {
            if (this.states.size() <= 0) {
                return false;
            } else
                return this.index < this.states.size() - 1;
        }
    }

    public synchronized boolean canUndo() {
        if (this.states.size() <= 0) {
            return false;
        } else
            return this.index > 0;
    }

    public synchronized void redo() {
        try {
            if (!this.canRedo()) {
                return;
            }

            // The pre-increment applies the next entry and makes it current.
            applyState(this.states.get(++this.index));
            this.updateButtons();
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }

    }

    public synchronized void recordState() {
        // Trimming before the capture makes the new entry the end of the list, so any redo entries
        // are discarded.
        this.trimHistory();
        HistoryState state = this.captureState();
        this.states.add(state);
        this.index = this.states.size() - 1;
        this.updateButtons();
    }

    public synchronized void undo() {
        try {
            if (!this.canUndo()) {
                return;
            }

            applyState(this.states.get(--this.index));
            this.updateButtons();
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }

    }

    public class HistoryState {
        private FlatBase.Snapshot modelSnapshot = null;
        private FlatBase.Snapshot flatSnapshot = null;
        private List<PlaneItem> nodes = new ArrayList();

        public FlatBase.Snapshot getFlatSnapshot() {
            return this.flatSnapshot;
        }

        public List<PlaneItem> getNodes() {
            return this.nodes;
        }

        public FlatBase.Snapshot getModelSnapshot() {
            return this.modelSnapshot;
        }

        public void setFlatSnapshot(FlatBase.Snapshot flatSnapshot) {
            this.flatSnapshot = flatSnapshot;
        }

        public void setNodes(List<PlaneItem> nodes) {
            this.nodes = nodes;
        }

        public void setModelSnapshot(FlatBase.Snapshot modelSnapshot) {
            this.modelSnapshot = modelSnapshot;
        }
    }
}
