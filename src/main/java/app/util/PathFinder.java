/*
 * Builds an undirected graph of Point3D vertices from connect calls and enumerates simple paths
 * between two points by depth-first search. link reuses existing nodes through the nodes map or a
 * neighbor's list, so both directions share node objects. findPaths clears the shared paths list,
 * runs search, which records a copy of the stack whenever it reaches the end, and returns that
 * list; findAllPaths converts it to points and findShortestPath picks the path enclosing the least
 * area. Searches must not overlap, since each one reuses the stack and paths fields.
 */
package app.util;

import app.floorplan.Point3D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class PathFinder {
  /**
   * Maps a vertex value to its node; a node enters it only as the start of a link call.
   */
  private Map<Point3D, GraphNode> nodes = new HashMap<Point3D, GraphNode>();
  /**
   * Holds the current path from the start node during search; its contents on reaching the end
   * node become a recorded path.
   */
  private Stack<GraphNode> stack = new Stack<GraphNode>();
  /**
   * Filled by search and returned as is from findPaths, so a later search clears a list that a
   * caller received earlier.
   */
  private List<GraphNode[]> paths = new ArrayList<GraphNode[]>();

  /**
   * 添加无向边（两个相反的有向边）。 即start -> end and end -> start。
   */
  public void connect(Point3D start, Point3D end) {
    link(start, end);
    link(end, start);
  }

  /**
   * 添加有向边
   * 
   * @param start
   * @param end
   */
  private void link(Point3D start, Point3D end) {
    if (start == null) {
      return;
    }
    if (start.equals(end)) {
      return;
    }    
    // For connect(A, B) on an empty graph, link(A, B) creates A and B but stores only A; link(B,
    // A) then finds B through A's neighbor list, so both directions point at the same B object.
    GraphNode startNode = findNode(start, end);
    if (startNode == null) {
      startNode = new GraphNode(start);
    }
    // A null end still registers start as a node with no neighbors.
    if (end != null) {
      GraphNode endNode = findNode(end, start);
      if (endNode == null) {
        endNode = new GraphNode(end);
      }
      startNode.addNeighbor(endNode);
    }
    nodes.put(start, startNode);
  }

  /**
   * 找出所有简单路径
   * 
   * @param start
   * @param end
   * @return
   */
  public List<List<Point3D>> findAllPaths(Point3D start, Point3D end) {
    List<List<Point3D>> paths2 = new ArrayList<List<Point3D>>();
    GraphNode[] path;
    List<GraphNode[]> graphPaths = findPaths(start, end);
    for (int i = 0, count = graphPaths.size(); i < count; i++) {
      path = graphPaths.get(i);
      paths2.add(toPoints(path));
    }
    return paths2;
  }

  /*
   * 找最短路径
   */
  public List<Point3D> findShortestPath(Point3D start, Point3D end) {
    List<Point3D> shortest = new ArrayList<Point3D>();

    List<GraphNode[]> graphPaths = findPaths(start, end);
    int count = graphPaths.size();
    if (count <= 0) {
      return shortest;
    }
    int p = 0;
    for (int i = 1; i < count; i++) {
      GraphNode[] a = graphPaths.get(p);
      GraphNode[] b = graphPaths.get(i);
      if (isBetterPath(a, b)) {
        p = i;
      }
    }
    GraphNode[] shortestPath = graphPaths.get(p);
    shortest = toPoints(shortestPath);

    return shortest;
  }

  /*
   * 按面积
   */
  private boolean isBetterPath(GraphNode[] a, GraphNode[] b) {
    // A current pick with three nodes or fewer is kept, and a candidate with three or fewer never
    // replaces a longer pick; otherwise the smaller total area from PolygonUtils wins, and equal
    // areas keep the current pick.
    if (a == null || a.length <= 3) {
      return false;
    }
    if (b == null || b.length <= 3) {
      return true;
    }

    List<Point3D> pa = toPoints(a);
    List<Point3D> pb = toPoints(b);

    double areaA = PolygonUtils.getInstance().computeTotalArea(pa);
    double areaB = PolygonUtils.getInstance().computeTotalArea(pb);

    return areaA > areaB;
  }

  /**
   * 查找两点间的线上节点
   * 
   * @param start
   * @param end
   * @return
   */
  private GraphNode findNode(Point3D start, Point3D end) {
    if (start == null) {
      return null;
    }

    GraphNode startNode;
    GraphNode endNode;

    startNode = nodes.get(start);
    if (startNode != null) {
      return startNode;
    }

    endNode = nodes.get(end);
    if (endNode == null) {
      return null;
    }

    // start is not a key yet, but a node for it may already hang off end's neighbor list from an
    // earlier link(end, start); reusing it avoids a second node with the same value.
    if (startNode == null) {
      startNode = endNode.findNeighbor(start); // 反向查询一次
    }

    return startNode;
  }

  /**
   * 查找两点之间的所有简单路径
   * 
   * @param start
   * @param end
   * @return
   */
  private List<GraphNode[]> findPaths(Point3D start, Point3D end) {
    List<GraphNode[]> allPaths = new ArrayList<GraphNode[]>();

    GraphNode startNode = nodes.get(start);
    if (startNode == null) {
      // A point never used as a link start has no map entry, so this yields a fresh empty list.
      return allPaths;
    }
    GraphNode endNode = nodes.get(end);
    if (endNode == null) {
      return allPaths;
    }

    paths.clear();
    search(startNode, null, startNode, endNode);

    return paths;
  }

  private List<Point3D> toPoints(GraphNode[] path) {
    List<Point3D> points = new ArrayList<Point3D>();
    for (GraphNode node : path) {
      points.add((Point3D) node.getValue());
    }
    return points;
  }

  /*
   * 深度优先遍历（DFS）寻找路径
   */
  private boolean search(GraphNode current, GraphNode prev, GraphNode start, GraphNode end) {
    if (current == null) {
      return false;
    }
    if (prev != null && current == prev) {
      return false;
    }

    stack.push(current);

    // The recorded path runs from start to end inclusive; returning true tells the caller to pop
    // end, since this frame does not.
    if (current == end) { // 终点
      Object[] ary = stack.toArray();
      recordPath(ary);
      return true;
    }

    List<GraphNode> neighbors = current.getNeighbors();
    if (neighbors.size() <= 0) {
      return false;
    }

    int p = 0;
    GraphNode neighbor = neighbors.get(p);
    while (neighbor != null) {
      // At the start node (prev null) every neighbor is tried; deeper down, start, the node just
      // left and any node already on the stack are skipped, which keeps paths simple.
      if (prev == null || (neighbor != start && neighbor != prev && !isOnStack(neighbor))) { // 未被访问过的点
        boolean next = search(neighbor, current, start, end);
        if (next) {
          stack.pop();
        }
      }
      if (++p >= neighbors.size()) {
        neighbor = null;
      } else {
        neighbor = neighbors.get(p);
      }
    }

    // Removes current after all its neighbors are explored, so the stack again ends at the
    // caller's node.
    stack.pop();

    return false;
  }

  /**
   * 查询给定点是否在堆栈中（已经在当前路径上)
   * 
   * @param node
   * @return
   */
  private boolean isOnStack(GraphNode node) {
    // Compares by identity, not equals, so only the very node objects on the current path count.
    GraphNode node2;
    Iterator<GraphNode> iterator = stack.iterator();
    while (iterator.hasNext()) {
      node2 = iterator.next();
      if (node == node2) {
        return true;
      }
    }
    return false;
  }

  private void recordPath(Object[] ary) {
    int length = ary.length;
    GraphNode[] path = new GraphNode[length];
    for (int i = 0; i < length; i++) {
      path[i] = (GraphNode) ary[i];
    }
    paths.add(path);
  }

  /**
   * 图的一个顶点
   * 
   */
  public class GraphNode {
    public String label = null; // 标签
    public Object value = null; // 可以是其它对象
    public List<GraphNode> neighbors = new ArrayList<GraphNode>();

    public GraphNode(Object value) {
      this.value = value;
    }

    public Object getValue() {
      return value;
    }

    /**
     * 添加一个邻接点
     * 
     * @param neighbor
     */
    public void addNeighbor(GraphNode neighbor) {
      if (neighbor == null) {
        return;
      }
      // contains uses GraphNode.equals, which compares values, so a second node object with an
      // equal value is not added.
      if (neighbors.contains(neighbor)) {
        return;
      }
      neighbors.add(neighbor);
    }

    /**
     * 查找一个邻接点
     * 
     * @param o
     * @return
     */
    public GraphNode findNeighbor(Object o) {
      if (o == null) {
        return null;
      }
      for (GraphNode n : neighbors) {
        if (o.equals(n.getValue())) {
          return n;
        }
      }
      return null;
    }

    /**
     * 获取所有邻接点
     * 
     * @return
     */
    public List<GraphNode> getNeighbors() {
      return neighbors;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null) {
        return false;
      }
      if (getClass() != o.getClass()) {
        return false;
      }
      GraphNode other = (GraphNode) o;
      if (!value.equals(other.value)) {
        return false;
      }
      return true;
    }
  }
}
