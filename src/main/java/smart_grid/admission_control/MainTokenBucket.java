package smart_grid.admission_control;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import smart_grid.util.CustomLogger;

/**
 * Thread that grants one token every lambdaTokens ms to the first class that is behind its
 * expected share. It stops once allDone is seen at the top of a tick.
 */
public class MainTokenBucket extends Thread {

	private int nbTokens = 0;	// number of tokens, equals 'r'
	private double perTimeFrame = 0;
	private int bytesPerToken;
	private List<BucketClass> bucketClasses = new ArrayList<BucketClass>();
	private double lambdaTokens = 0;		// how often to add a token in the main bucket
	private double timeElapsed = 0;		// how much total time did it take for processing
	private String id = "";
	public volatile boolean allDone = false;
	private String name = "";
	private int space;


	public MainTokenBucket(String p_id, int p_nbTokens, int p_bytesPerToken, double p_perTimeFrame, String p_name){
		this.nbTokens = p_nbTokens;
		this.perTimeFrame = p_perTimeFrame;
		this.bytesPerToken = p_bytesPerToken;
		this.id = p_id;
		this.name = p_name;
		this.space = 0;
		// Milliseconds per token. 60 s and 300 tokens give 200 ms. Zero tokens gives an infinite
		// interval.
		lambdaTokens = (perTimeFrame * 1000) / nbTokens;
	}

	/**
	 * Add a new bucket class to this main bucket
	 * @param name
	 * @param nbTokens
	 */
	public void addClass(String name, int nbTokens){
		BucketClass b = new BucketClass(name, nbTokens, bytesPerToken);
		bucketClasses.add(b);
	}


	/**
	 * Returns true if there is space for this backet class, false otherwise
	 * @param name
	 * @param nbBytes
	 * @return
	 */
	public boolean canConsume(String name, int nbBytes){
		BucketClass b = findBucketClass(name);
		return (b != null && b.getSpace() >= nbBytes);
	}

	/**
	 * Tries to consume the packet. If the packet does not fit in the specific allocated space,
	 * it returns false.
	 * @param name
	 * @param nbBytes
	 * @return true if it was consumed, false otherwise
	 */
	public boolean consume(String name, int nbBytes){
		BucketClass b = findBucketClass(name);
		// Space is taken only when the whole packet fits; otherwise nothing is deducted.
		if(canConsume(name, nbBytes)){
			b.consume(nbBytes);
			return true;
		} else {
			CustomLogger.info(name + "_admission_control_verbose_logs", timeElapsed + " space in bucket class = " +  b.getSpace());
			return false;
		}
	}


	/**
	 * Linear search by name. With duplicate names the first one wins; returns null when there is
	 * no match.
	 */
	private BucketClass findBucketClass(String name){
		Iterator<BucketClass> it = bucketClasses.iterator();
		while(it.hasNext()){
			BucketClass b = it.next();
			if(b.getName().equals(name)){
				return b;
			}
		}
		return null;
	}

	public void run(){

		while(!allDone){
			BucketClass bClass = null;
			Iterator<BucketClass> it = bucketClasses.iterator();
			while(it.hasNext()){
				BucketClass b = it.next();
				// Tokens this class should have had so far, plus one. With a 10 s frame, 4 tokens
				// and 5000 ms elapsed: 0.5 * 4 + 1 = 3.
				long estimatedNbShouldBeGiven = (long)((timeElapsed / (perTimeFrame * 1000)) * b.getNbTokens()) + 1;
				CustomLogger.info(name + "_admission_control_verbose_logs", "checking " + b.getName());
				CustomLogger.info(name + "_admission_control_verbose_logs", "\ttime elapsed = " + timeElapsed);
				CustomLogger.info(name + "_admission_control_verbose_logs", "\tperTimeFrame = " + (perTimeFrame * 1000));
				CustomLogger.info(name + "_admission_control_verbose_logs", "\tb.getNbTokens() = " + b.getNbTokens());
				CustomLogger.info(name + "_admission_control_verbose_logs", "\tgetCptTokens() = " + b.getCptTokens());
				CustomLogger.info(name + "_admission_control_verbose_logs", "\tgetCptDroppedTokens() = " + b.getCptDroppedTokens());
				CustomLogger.info(name + "_admission_control_verbose_logs", "\testimatedNbShouldBeGiven = " + estimatedNbShouldBeGiven);
				CustomLogger.info(name + "_admission_control_verbose_logs", "\tcurrentspace = " + b.getSpace());

				// Dropped tokens count toward the share, so a full class stops being picked. Ties
				// go to the earliest class added.
				if((b.getCptTokens() + b.getCptDroppedTokens()) < estimatedNbShouldBeGiven){
					bClass = b;	
					break;
				}
			}  
			if(bClass != null){
				// A refused token is given to every other class that has room, as one token's
				// worth of space each.
				if(!bClass.addToken()){
					// space is full for that token, increment other buckets spaces that are not full
					it = bucketClasses.iterator();
					while(it.hasNext()){
						BucketClass b = it.next();
						if(b != bClass && b.hasSpaceForAnotherToken()){
							synchronized(b){
								b.setSpace(b.getSpace() + b.getNbBytesPerToken());
							}
						}
					}
				} else{
					CustomLogger.info(name + "_admission_control_verbose_logs", "\t" + this.timeElapsed + " adding to " + bClass.getName());
				}
			} else {
				CustomLogger.info(name + "_admission_control_verbose_logs", timeElapsed + " no class ?!?!?");
			}
			try {
				// Elapsed time advances by the nominal interval, not real time, and does not
				// advance if the sleep is interrupted. The cast drops fractional milliseconds.
				Thread.sleep((long) lambdaTokens);
				timeElapsed += lambdaTokens;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			CustomLogger.info(name + "_admission_control_verbose_logs", "after sleep.. " + timeElapsed);

		}
	}





	public String getMyId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
