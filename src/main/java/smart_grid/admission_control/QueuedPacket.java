package smart_grid.admission_control;

import smart_grid.dms.MonitoringSystem;

/**
 * A packet waiting in the admission control: where it goes, what it carries and, once the
 * classifier has marked it, its color ("green" or "red").
 */
public class QueuedPacket {

	private String messageType = "";	// "control" or "notifications", the class names of a bucket
	private String destIp = "";
	private int destPort = 0;
	private String message = "";
	private MonitoringSystem.SmartGridPriorityLevel level = null;
	private int fromMapId = 0;
	private int packetSizeInBytes = 0;
	private String color = "";	// unmarked until markPacket

	public QueuedPacket(String p_messageType, String p_destIp, int p_destPort, String p_message, MonitoringSystem.SmartGridPriorityLevel p_level, int p_fromMapId, int p_packetSizeInBytes){
		this.messageType = p_messageType;
		this.destIp = p_destIp;
		this.destPort = p_destPort;
		this.message = p_message;
		this.level = p_level;
		this.fromMapId = p_fromMapId;
		this.packetSizeInBytes = p_packetSizeInBytes;
	}

	public boolean isRed(){
		return "red".equals(color);
	}

	public boolean isControlPacket(){
		return "control".equals(messageType);
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getDestIp() {
		return destIp;
	}

	public int getDestPort() {
		return destPort;
	}

	public String getMessage() {
		return message;
	}

	public MonitoringSystem.SmartGridPriorityLevel getLevel() {
		return level;
	}

	public int getFromMapId() {
		return fromMapId;
	}

	public int getPacketSizeInBytes() {
		return packetSizeInBytes;
	}
}
