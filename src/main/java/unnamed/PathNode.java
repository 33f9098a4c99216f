/*
 * Builds the search tree for a pathfinder over the WorldMap grid. Free-cell nodes expand to their
 * four cardinal neighbours, while on-path nodes expand only along direction links read from their
 * cell's flags. Each node's cost is its parent's cost plus the Manhattan step to it, or
 * Integer.MAX_VALUE if its own cell is blocked. attach re-links a subtree so that these costs are
 * recomputed from the new parent downward.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents a node - a location visited during pathfinding, either a free grid cell or a point on a path.
 */
public final class PathNode {
	private static final int KIND_FREE=0, KIND_ON_PATH=1;
	private int kind;
	
	public int column, row;
	private byte directionIndex;
	public PathNode parent;
	private Vector children;
	private int cost;
	
	private PathNode(final PathNode _parent, final int _kind){
		kind=_kind;
		parent=_parent;
		children=new Vector();
	}
		
	/**
	 * Sets the parent before recomputing, so the cost reads the new parent's value, then recurses
	 * so that every descendant's cost follows.
	 */
	private final void reparent(final PathNode newParent, final boolean attract, final int tx, final int ty){
		parent=newParent;
		recalcCost(attract, tx, ty);
		final Enumeration childEnum=children.elements();
		while(childEnum.hasMoreElements()){
			final PathNode node=(PathNode)childEnum.nextElement();
			node.reparent(this, attract, tx, ty);
		}
	}
	
	/**
	 * Only this node's own cell is checked for blocking; sharing the parent's cell costs 0.
	 */
	private final int getMoveCost(final PathNode other){
		if(isAt(other)) return 0;
		if(!WorldMap.instance.isBlocked(column, row)) return other.distanceTo(this); else return Integer.MAX_VALUE;
	}
	
	private final void recalcCost(final boolean attract, final int tx, final int ty){
		final int parentCost=parent==null ? 0 : parent.cost;
		// MAX_VALUE acts as infinity: it is copied through instead of summed, so blocked branches
		// never overflow into negative costs. Example: parent cost 5 at (2,3) and this node
		// unblocked at (3,3) give 6.
		if(parentCost==Integer.MAX_VALUE){
			cost=Integer.MAX_VALUE;
			return;
		}
		final int moveCost=parent!=null ? getMoveCost(parent) : 0;
		if(moveCost==Integer.MAX_VALUE){
			cost=Integer.MAX_VALUE;
			return;
		}
		cost=parentCost+moveCost;
	}
	
	public final void attach(final PathNode child, final boolean attract, final int tx, final int ty){
		children.addElement(child);
		child.reparent(this, attract, tx, ty);
	}
	
	public final int distanceTo(final PathNode dst){
		return Math.abs(dst.column-column)+Math.abs(dst.row-row);
	}
	
	/**
	 * For on-path nodes avoid must be non-null, because its cell is read to decide whether it
	 * joins the neighbour list.
	 */
	public final PathNode[] neighbors(final PathNode primary, final PathNode avoid, final boolean attract, final int tx, final int ty){
		if(kind==KIND_FREE){ // Grid adjacency, make all "neighbors" and let costs handle obstacles
			return makeCardinalNeighbors(attract, tx, ty);
		}else{ // Path level, only neighbors are nodes we connect to
			return directedNeighbors(avoid);
		}
	}
	
	public static PathNode create(final PathNode parent, final int column, final int row, final boolean attract, final int tx, final int ty){
		final PathNode node=new PathNode(parent, PathNode.KIND_FREE);
		node.column=column;
		node.row=row;
		node.recalcCost(attract, tx, ty);
		return node;
	}
	
	public final boolean isAt(final PathNode other){
		if(column==other.column && row==other.row) return true;
		return false;
	}
	
	public static PathNode createDirected(final PathNode parent, final byte dirIndex, final int column, final int row){
		final PathNode node=new PathNode(parent, PathNode.KIND_ON_PATH);
		node.directionIndex=dirIndex;
		node.column=column;
		node.row=row;
		node.recalcCost(false, 0, 0);
		return node;
	}
	
	private final PathNode[] makeCardinalNeighbors(final boolean attract, final int tx, final int ty){
		final PathNode[] neighborNodes=new PathNode[4];
		neighborNodes[0]=PathNode.create(this, column-1, row, attract, tx, ty);
		neighborNodes[1]=PathNode.create(this, column+1, row, attract, tx, ty);
		neighborNodes[2]=PathNode.create(this, column, row-1, attract, tx, ty);
		neighborNodes[3]=PathNode.create(this, column, row+1, attract, tx, ty);
		return neighborNodes;		
	}
	
	public final Vector getMoves(){
		if(kind==KIND_FREE){
			return collectMoves();
		}else{
			return selfList();
		}
	}
	
	private final Vector collectMoves(){
		final Vector targets=new Vector();
		final byte cell=WorldMap.instance.getCell(column, row);
		// A cell with the high bit set names a region by its low seven bits, and the move targets
		// are the cells WorldMap gathers for it; otherwise the only target is this node.
		if((cell & 0x80)!=0){
			WorldMap.instance.collectRegion((byte)(cell & ~0x80), column, row, targets);
		}else{
			targets.addElement(this);
		}
		return targets;
	}
	
	private final Vector selfList(){
		final Vector vec=new Vector();
		vec.addElement(this);
		return vec;
	}
	
	private final byte readDirection(){
		final byte flags=readFlags();
		// With the high bit set, the low seven bits are a direction index; otherwise -1 means the
		// cell holds plain flags.
		if((flags & 0x80)!=0) return (byte)(flags & ~0x80); else return -1;
	}
	
	private final PathNode[] directedNeighbors(final PathNode avoid){
		final byte[] dirs=getDirections(avoid);
		final PathNode[] neighborList=new PathNode[dirs.length];
		for(int i=0; i<neighborList.length; ++i){
			final int[] pos;
			// An entry of -2 takes avoid's position instead of a WorldMap lookup.
			if(dirs[i]!=-2) pos=WorldMap.instance.positionOf(dirs[i]); else pos=avoid.getPosition();
			neighborList[i]=PathNode.createDirected(this, dirs[i], pos[0], pos[1]);
		}
		return neighborList;
	}
	
	private final byte[] getDirections(final PathNode avoid){
		final byte dir=readDirection();
		byte[] dirs;
		if(dir!=-1) dirs=WorldMap.instance.linkedDirections(dir); else dirs=WorldMap.instance.flagDirections(readFlags());
		// The copy is one longer, with avoid's directionIndex last, so avoid becomes reachable
		// only when canConnect accepts it.
		if(canConnect(avoid)){
			final byte[] modifiedDirs=new byte[dirs.length+1];
			System.arraycopy(dirs, 0, modifiedDirs, 0, dirs.length);
			modifiedDirs[dirs.length]=avoid.directionIndex;
			dirs=modifiedDirs;
		}
		return dirs;		
	}
	
	public final int hashCode(){
		// Free cells hash by packed position, e.g. (2,3) gives 131075; on-path nodes hash by
		// direction index alone.
		return kind==KIND_FREE ? (column<<16)+row : directionIndex;
	}
	
	public final int costThrough(final PathNode viaNode){
		// Adds the Manhattan distance to viaNode, e.g. cost 6 and distance 4 give 10; an infinite
		// cost stays infinite.
		final int viaCost=distanceTo(viaNode);
		return cost==Integer.MAX_VALUE ? Integer.MAX_VALUE : cost+viaCost;
	}
	
	public final int[] getPosition(){
		return new int[] { column, row };
	}
	
	private final byte readFlags(){
		return WorldMap.instance.getCell(column, row);
	}
	
	/**
	 * Nodes connect when they share a direction, when one's direction appears in the other's
	 * linked or flag directions, or when neither has a direction and their raw cell bytes match.
	 */
	private final boolean canConnect(final PathNode other){
		final byte myDir=readDirection();
		final byte otherDir=other.readDirection();
		if(myDir!=-1 && otherDir!=-1){
			if(myDir==otherDir) return true;
			final byte[] myDirs=WorldMap.instance.linkedDirections(myDir);
			for(int i=0; i<myDirs.length; ++i){
				if(myDirs[i]==otherDir) return true;
			}
		}else if(myDir!=-1 && otherDir==-1){
			final byte[] otherCellDirs=WorldMap.instance.flagDirections(other.readFlags());
			for(int i=0; i<otherCellDirs.length; ++i){
				if(otherCellDirs[i]==myDir) return true;
			}
		}else if(myDir==-1 && otherDir!=-1){
			final byte[] myCellDirs=WorldMap.instance.flagDirections(readFlags());
			for(int i=0; i<myCellDirs.length; ++i){
				if(myCellDirs[i]==otherDir) return true;
			}
		}else if(myDir==-1 && otherDir==-1){
			if(readFlags()==other.readFlags()) return true;
		}
		return false;
	}
}
