/*
 * Orders packets by ascending level ordinal; it never returns 0, so equal levels never compare
 * equal.
 */
package smart_grid.admission_control;

import java.util.Comparator;

public class QueuedPacketComparator implements Comparator<QueuedPacket>{
	
	@Override
	public int compare(QueuedPacket p1, QueuedPacket p2) {
		return (p1.getLevel().ordinal() < p2.getLevel().ordinal() ? -1 : 1);        
	}
}
