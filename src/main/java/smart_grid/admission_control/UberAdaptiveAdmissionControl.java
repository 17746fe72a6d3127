package smart_grid.admission_control;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import smart_grid.dms.MonitoringSystem;
import smart_grid.home.MAP;
import smart_grid.util.CustomLogger;
import smart_grid.util.PacketLogger;

/**
 * Producers add to the general list, the classifier marks packets green or red against their map's
 * bucket and files them as control or notifications, and the sender drains both queues.
 */
public class UberAdaptiveAdmissionControl {

	List<MainTokenBucket> buckets = new CopyOnWriteArrayList<MainTokenBucket>();
	List<QueuedPacket> packetsToProcess = new ArrayList<QueuedPacket>();
	
	MyPriorityQueue controlQueue = new MyPriorityQueue(10);
	MyPriorityQueue notificationsQueue = new MyPriorityQueue(10);
	
	Random randomGenerator = null;
	
	
	private Semaphore sem;
	
	
	private String name = "";

	public UberAdaptiveAdmissionControl(String p_name){
		sem = new Semaphore(1);
		this.name = p_name;
	}

	/**
	 * Returns the semaphore that MUST be acquired before using "packetsToProcess" list
	 * @return
	 */
	public Semaphore semaphoreGeneralQueue(){
		return sem;
	}
	
	/**
	 * The semaphore, not the synchronized lock, guards packetsToProcess, because the classifier
	 * takes only the semaphore.
	 */
	public synchronized void addPacketToProcess(String messageType, String destIp, int destPort, String message, MonitoringSystem.SmartGridPriorityLevel level, int fromMapId, int packetSizeInBytes){
		QueuedPacket p = new QueuedPacket(messageType, destIp, destPort, message, level, fromMapId, packetSizeInBytes);
		try {
			sem.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		addPacketToProcess(p);
		sem.release();
	}

	


	/**
	 * Determines the tokens number to assign to the capacity of this bucket
	 */
	public int determineNbTokens(MAP m){
		if(m.getCurrentPriority() == MonitoringSystem.SmartGridPriorityLevel.ONE){
			return 610;
		} else if(m.getCurrentPriority() == MonitoringSystem.SmartGridPriorityLevel.TWO){
			return 310;
		} else {
			return 70;
		}
	}
	
	/**
	 * Does not take the semaphore; the caller must hold it.
	 */
	public void addPacketToProcess(QueuedPacket p){
		packetsToProcess.add(p);
	}

	/**
	 * Returns the length of the general queue containing packets not classified yet
	 * @return
	 */
	public int generalQueueLength(){
		return packetsToProcess.size();
	}

	
	public void printPriorityQueues(){
		CustomLogger.info(name + "_admission_control_verbose_logs", "control queue: " + controlQueue.size());
		CustomLogger.info(name + "_admission_control_verbose_logs", new Date().getTime() +  "notifications queue: " + notificationsQueue.size());
	}

	
	
	/**
	 * Polls up to 2 packets from the general queue
	 * @return
	 */
	public PriorityQueue<QueuedPacket> getNextPacketsToClassify(){
		// Takes up to two packets in arrival order. Iterating the returned queue gives them in
		// unspecified order, not by level.
		PriorityQueue<QueuedPacket> packets = new PriorityQueue<QueuedPacket>(10, new QueuedPacketComparator());
		for(int i = 0; i < 2; i++){
			if(packetsToProcess.size() == 0){
				break;
			}
			QueuedPacket p = packetsToProcess.get(0);
			packetsToProcess.remove(p);
			packets.add(p);
		}
		return packets;
	}

	/**
	 * Marks the packet green if its bucket class can consume it, red otherwise
	 * @param p
	 */
	public void markPacket(QueuedPacket p){
		// Bucket ids are "map-" plus the map id, e.g. map 3 gives "map-3". With no bucket the
		// packet stays unmarked, and enqueue will not insert it.
		MainTokenBucket bucket = findBucket("map-" + p.getFromMapId());
		if(bucket != null){
			// The message type is used as the class name, so it must match a class added in
			// addBucket.
			if(bucket.consume(p.getMessageType(), p.getPacketSizeInBytes())){
				p.setColor("green");
			} else {
				p.setColor("red");
			}
		}
	}


	/**
	 * Places the packet in the control or notifications queue. When the queue is full,
	 * a red packet or a packet of lower priority is dropped to make room, otherwise
	 * this packet is dropped.
	 * 
	 * @param p
	 */
	public synchronized void enqueue(QueuedPacket p){
		MainTokenBucket bucket = findBucket("map-" + p.getFromMapId());
		if(bucket != null){
			MyPriorityQueue q = null;	// where to queue the packet
			if(p.isControlPacket()){
				q = controlQueue;
			} else {
				q = notificationsQueue;
			}
			boolean shouldDrop = false;
			// A full queue stays at its limit: at most one packet is removed for each one
			// inserted.
			if(q.isFull()){
				// A red arriving packet never displaces a queued one.
				if(p.isRed()){
					shouldDrop = true;
				} else {
					QueuedPacket redPacket = q.nextRedPacket();
					if(redPacket == null){
						// there is no non-conformant red packet, look if there's a packet of lower priority to replace right away
						QueuedPacket lowerPrioPacket = q.findLowerPriorityPacket(p);
						if(lowerPrioPacket != null){
							// remove it and insert it below !
							q.removePacketManually(lowerPrioPacket);
							PacketLogger.addDrop("MPP", lowerPrioPacket);
						} else {
							// packet is not red and there is no red packet and no packet of lower priority
							shouldDrop = true;
						}
					} else {
						// remove this packet from the queue
						q.removePacketManually(redPacket);
						PacketLogger.addDrop("MPP", redPacket);
					}
				}
			}
			 
			if(shouldDrop){
				PacketLogger.addDrop("MPP", p);
			} else {
				q.insert(p);
			}
		}
	}


	public synchronized QueuedPacket unqueue(){
		// randomly choose a queue with priority (60-40% chances   (random class chooses integer between 0 and max-1)

		if(randomGenerator == null){
			randomGenerator = new Random();
		}

		MyPriorityQueue q = null;
		// nextInt(10) yields 0 to 9, so 0 to 5 picks control, 60% of the time. An empty choice
		// falls back to the other queue; when both are empty the result is null.
		if(randomGenerator.nextInt(10) < 6){
			// pick control queue
			q = controlQueue;
			if(q.isEmpty()){
				q = notificationsQueue;
			}
		} else {
			q = notificationsQueue;
			if(q.isEmpty()){
				q = controlQueue;
			}
		}
		return q.getAndDeleteNextImportant();
	}




	public void addBucket(String id, int nbTokens){
		// A duplicate id is ignored and the existing bucket is kept.
		if(findBucket(id) == null){
			// 200-byte tokens over 60 s. With 70 tokens, control gets 10 and notifications 60, one
			// token per 857 ms. Fewer than 10 tokens leaves notifications with no positive quota.
			MainTokenBucket b = new MainTokenBucket(id, nbTokens, 200, 60, this.name);
			b.addClass("control", 10);
			b.addClass("notifications", nbTokens - 10);
			b.start();
			buckets.add(b);
		}
	}

	public void removeBucket(String id){
		MainTokenBucket b = findBucket(id);
		if(b != null){
			// The thread ends after its current sleep. Packets for this map find no bucket until
			// one is added again.
			b.allDone = true;
			buckets.remove(b);
		}
	}

	public void changeNbTokens(String id, int nbTokens){
		// very rough implementation but satisfying enough to do the job
		removeBucket(id);
		addBucket(id, nbTokens);
	}

	private MainTokenBucket findBucket(String id){
		Iterator<MainTokenBucket> it = buckets.iterator();
		while(it.hasNext()){
			MainTokenBucket b = it.next();
			if(b.getMyId().equals(id)){
				return b;
			}
		}
		return null;
	}
}
