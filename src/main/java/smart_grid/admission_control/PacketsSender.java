/*
 * Runs an endless loop that takes one packet at a time from the admission control's queues and
 * sends its message over a socket to the packet's destination, then logs queue sizes. An exception
 * in a round is printed and the loop goes on.
 */
package smart_grid.admission_control;

import smart_grid.util.CustomLogger;
import smart_grid.util.SocketUtil;

public class PacketsSender extends Thread {

	private UberAdaptiveAdmissionControl admissionControl = null;
	private String name = "";

	public PacketsSender(UberAdaptiveAdmissionControl p_admissionControl, String p_name){
		this.name = p_name;
		this.admissionControl = p_admissionControl;
	}

	@Override
	public void run(){
		while(true){
			try {
				// The pause keeps the loop from spinning while unqueue returns null on empty
				// queues.
				Thread.sleep(1L);
				QueuedPacket packetToSend = admissionControl.unqueue();
				if(packetToSend != null){
					SocketUtil.send(packetToSend.getDestIp(), packetToSend.getDestPort(), packetToSend.getMessage());
					CustomLogger.info(name + "_admission_control_verbose_logs", "sending packet.");
					CustomLogger.info(name + "_admission_control_verbose_logs", "Queue length = " + admissionControl.generalQueueLength());
					admissionControl.printPriorityQueues();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
