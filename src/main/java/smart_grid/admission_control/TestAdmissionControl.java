/*
 * Starts a token bucket thread with two classes, then tries to consume bytes from each after
 * delays.
 */
package smart_grid.admission_control;

public class TestAdmissionControl {

	
	public static void main(String[] args){
		// With 5 tokens per 10-second frame, one 150-byte token is added every 2000 ms.
		MainTokenBucket t = new MainTokenBucket("map1", 5, 150, 10, "MPP");
		t.addClass("control", 1);
		t.addClass("notification_information", 4);
		
		Thread t2 = new Thread(t);
		t2.start();
		
		try {
			Thread.sleep(2000);
			t.consume("control", 100);
			
			Thread.sleep(18000);
			t.consume("notification_information", 200);
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
}
