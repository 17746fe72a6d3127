package smart_grid.admission_control;

import java.util.PriorityQueue;
import java.util.concurrent.Semaphore;

import smart_grid.util.Chronometer;

public class PacketClassifier implements Runnable {

	private Semaphore sem = null;
	private UberAdaptiveAdmissionControl admissionControl = null;

	public PacketClassifier(Semaphore p_sem, UberAdaptiveAdmissionControl p_admissionControl){
		this.sem = p_sem;
		this.admissionControl = p_admissionControl;
	}

	@Override
	public void run() {

		new Chronometer();

		// Runs forever; an exception is printed and the loop continues with the next batch.
		while(true){

			try {
				try {
					// The semaphore is held only while taking packets off the general list.
					// Marking and enqueuing happen after release, so producers wait at most for one
					// enqueue or unqueue.
					sem.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				PriorityQueue<QueuedPacket> packets = admissionControl.getNextPacketsToClassify();
				sem.release();

				for(QueuedPacket p : packets){
					admissionControl.markPacket(p);
					admissionControl.enqueue(p);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}



}
