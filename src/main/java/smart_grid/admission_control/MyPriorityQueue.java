/*
 * Wraps a java.util.PriorityQueue ordered by QueuedPacketComparator, with a length cap that isFull
 * reports but insert does not enforce. Callers check isFull first and can make room by removing a
 * red or lower-priority packet found by the search methods.
 */
package smart_grid.admission_control;

import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;

public class MyPriorityQueue {

	private int maximumLength = 0;
	private Comparator<QueuedPacket> comparator = new QueuedPacketComparator();
	private PriorityQueue<QueuedPacket> queue;
	
	public MyPriorityQueue(int p_maximumLength){
		this.maximumLength = p_maximumLength;
		// maximumLength also serves as the initial capacity, and PriorityQueue rejects a value
		// below 1.
		queue = new PriorityQueue<QueuedPacket>(maximumLength, comparator);
	}
	
	public int size(){
		return queue.size();
	}
	
	public boolean isFull(){
		if(queue.size() >= maximumLength){
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isEmpty(){
		if(queue.size() == 0){
			return true;
		} else {
			return false;
		}
	}
	
	public void insert(QueuedPacket p){
		queue.add(p);
	}
	
	public void removePacketManually(QueuedPacket p){
		queue.remove(p);
	}
	
	public QueuedPacket getAndDeleteNextImportant(){
		try {
			// poll returns null when the queue is empty, and otherwise the packet with the
			// smallest level ordinal.
			return queue.poll();
		} catch(Exception e){
			return null;
		}
	}
	
	public QueuedPacket nextRedPacket(){
		// A PriorityQueue iterator walks in no particular order, so this returns some red packet,
		// not the most or least important one.
		Iterator<QueuedPacket> it = queue.iterator();
		while(it.hasNext()){
			QueuedPacket p = it.next();
			if(p.isRed()){
				return p;
			}
		}
		return null;	// there is no red packet
	}
	
	public QueuedPacket findLowerPriorityPacket(QueuedPacket p){
		// Returns the first packet found in the queue with LOWER priority
		Iterator<QueuedPacket> it = queue.iterator();
		while(it.hasNext()){
			QueuedPacket pCur = it.next();
			// A larger ordinal means lower priority, matching the comparator that polls smaller
			// ordinals first.
			if(pCur.getLevel().ordinal() > p.getLevel().ordinal()){
				return pCur;
			}
		}
		return null;
	}
	
}
