/*
 * Walks a route across grid nodes in stages. A first best-first search from origin to destination
 * gives a coarse chain of waypoints. The route is then handed out one segment at a time, each
 * found by a fresh search from the end of the last segment to the next waypoint. The constructor
 * builds the waypoint chain and the first segment. Callers then read nodes with current and next,
 * and next computes the following segment when iteration reaches a segment's final node.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PathSearch {

    private int pathIndex;

    /**
     * Current segment, ordered from its start node to its end node as built by toPathArray; null
     * when no segment could be found.
     */
    private PathNode[] path;

    private PathNode origin;

    public final int maxExpanded;

    /**
     * Cleared for good by the first failed extension, so later calls to next stop trying to
     * compute segments.
     */
    private boolean valid;

    private int candidateIndex;

    /**
     * Waypoints from the coarse search; index 0 is the origin's own cell, so extension begins at
     * index 1.
     */
    private PathNode[] candidates;

    private boolean allowDiagonal = false;

    private int costA = 0;

    private int costB;

    public PathSearch(PathNode from, PathNode to, int maxExpanded) {
        this.maxExpanded = maxExpanded;
        origin = from;
        PathNode start = PathNode.createDirected(null, (byte) -1, from.column, from.row);
        PathNode goal = PathNode.createDirected(null, (byte) -2, to.column, to.row);
        // Null if the destination was not reached within maxExpanded expansions; tryExtend then
        // fails and hasNext stays false.
        candidates = toPathArray(searchFrom(start, goal));
        candidateIndex = 0;
        pathIndex = Integer.MAX_VALUE;
        valid = true;
        // Builds the first segment, from origin to candidates[1], before iteration starts.
        extend(origin);
        pathIndex = 0;
        // Consumes index 0 of the first segment, which is the origin itself, so current starts at
        // the first step.
        next();
    }

    public final boolean hasNext() {
        return path != null && pathIndex < path.length;
    }

    public final PathNode current() {
        return !hasNext() ? null : nodeAt(pathIndex);
    }

    public final PathNode next() {
        PathNode cur = current();
        pathIndex++;
        // On reaching the last node of a segment, the next segment is searched from that node. Its
        // path[0] is that same node, so resetting to 0 yields the boundary node once. If extension
        // fails, the index stays on the last node, which the following call still returns.
        if (hasNext() && pathIndex == path.length - 1 && valid && extend(nodeAt(pathIndex))) {
            pathIndex = 0;
        }
        return cur;
    }

    private boolean extend(PathNode from) {
        valid = valid && tryExtend(from);
        return valid;
    }

    // Computes the path from start to the next candidate waypoint; the last one
    // falls back to a free spot near it when it cannot be reached directly.
    private boolean tryExtend(PathNode start) {
        if (start != null && candidates != null) {
            // Each call consumes one waypoint; when none are left the method returns false.
            if (++candidateIndex < candidates.length) {
                PathNode candidate = candidates[candidateIndex];
                int[] coords = candidate.getPosition();
                PathNode candidateNode = PathNode.create(null, coords[0], coords[1], false, 1, 0);

                boolean lastCandidate = candidateIndex == candidates.length - 1;
                // Intermediate waypoints are searched with singleGoal false, so search may settle
                // on any node from the waypoint's getMoves instead of the exact cell.
                path = toPathArray(search(start, candidateNode, lastCandidate));
                if (path == null) {
                    if (lastCandidate) {
                        // The final waypoint must be reached, so if it is blocked the search
                        // retargets to the free spot WorldMap reports near it.
                        int[] spot = WorldMap.instance.findFreeSpot(coords[0], coords[1], null);
                        path = toPathArray(search(start, PathNode.create(null, spot[0], spot[1], false, 1, 0), true));
                        return path != null;
                    }
                    // An unreachable intermediate waypoint is skipped by recursing to the next one
                    // from the same start.
                    return tryExtend(start);
                }
                return true;
            }
        }
        return false;
    }

    private static PathNode closestNode(Enumeration nodes, PathNode target) {
        PathNode closest = null;
        int bestCost = Integer.MAX_VALUE;
        while (nodes.hasMoreElements()) {
            PathNode node = (PathNode) nodes.nextElement();
            int cost = node.costThrough(target);
            // Using <= means the node enumerated last wins on equal cost, and Hashtable
            // enumeration order is unspecified.
            if (cost <= bestCost) {
                bestCost = cost;
                closest = node;
            }
        }
        return closest;
    }

    private static PathNode[] toPathArray(PathNode last) {
        Vector path = new Vector();
        while (last != null) {
            // Inserting at the front reverses the parent chain, so the array runs from the search
            // root to the given node; null in gives null out.
            path.insertElementAt(last, 0);
            last = last.parent;
        }
        if (path.size() > 0) {
            PathNode[] result = new PathNode[path.size()];
            path.copyInto(result);
            return result;
        }
        return null;
    }

    // Best-first search from start towards goal, expanding at most maxExpanded nodes;
    // returns the node that reached the goal or null.
    private PathNode search(PathNode start, PathNode goal, boolean singleGoal) {
        Hashtable open = new Hashtable();
        // Nodes are keyed by their hashCode, so two nodes with equal hashCode count as the same
        // entry in open and closed.
        open.put(new Integer(start.hashCode()), start);
        Hashtable closed = new Hashtable();
        Vector goals;
        if (singleGoal) {
            goals = new Vector();
            goals.addElement(goal);
        } else {
            goals = goal.getMoves();
        }

        // Gives up with null when the open set empties or maxExpanded nodes have been closed.
        while (open.size() > 0 && closed.size() < maxExpanded) {
            PathNode current = closestNode(open.elements(), goal);
            // Retargets goal to whichever alternative is nearer the current node; with singleGoal
            // the list holds only goal, so nothing changes.
            for (int i = 0; i < goals.size(); i++) {
                PathNode candidate = (PathNode) goals.elementAt(i);
                if (current.distanceTo(candidate) < current.distanceTo(goal)) {
                    goal = candidate;
                }
            }

            if (current.isAt(goal)) {
                return current;
            }

            open.remove(new Integer(current.hashCode()));
            closed.put(new Integer(current.hashCode()), current);

            PathNode[] neighbors = current.neighbors(start, goal, allowDiagonal, costA, costB);
            for (int i = 0; i < neighbors.length; i++) {
                PathNode neighbor = neighbors[i];
                // A cost of Integer.MAX_VALUE marks the neighbour as impassable, so it is dropped.
                if (neighbor.costThrough(goal) == Integer.MAX_VALUE) {
                    continue;
                }

                Integer neighborKey = new Integer(neighbor.hashCode());
                boolean isOpen = open.containsKey(neighborKey);
                boolean isClosed = !isOpen && closed.containsKey(neighborKey);
                if (isOpen || isClosed) {
                    Hashtable source = isOpen ? open : closed;
                    PathNode other = (PathNode) source.get(neighborKey);
                    // For a cell already seen, the stored node is kept, and it is attached to
                    // current only when its cost exceeds the new neighbour's.
                    boolean neighborBetter = other.costThrough(goal) > neighbor.costThrough(goal);
                    if (neighborBetter) {
                        current.attach(other, allowDiagonal, costA, costB);
                    }
                } else {
                    open.put(neighborKey, neighbor);
                    current.attach(neighbor, allowDiagonal, costA, costB);
                }
            }
        }

        return null;
    }

    private PathNode nodeAt(int index) {
        // Out-of-range indices give null instead of an exception.
        if (index >= 0 && index < path.length) {
            return path[index];
        }
        return null;
    }

    private PathNode searchFrom(PathNode start, PathNode goal) {
        return search(start, goal, true);
    }
}
