package smart_grid.admission_control;

/**
 * A per-class quota inside a main bucket. space counts granted bytes not yet consumed, capped at
 * nbTokens * nbBytesPerToken.
 */
public class BucketClass {
	private String name = "";
	private int nbTokens = 0;		// equals 'q'
	private long cptTokens = 0;	// number of tokens for this specificClass
	private long cptDroppedTokens = 0;	// number of tokens dropped
	private volatile double space = 0;
	private int nbBytesPerToken = 0;


	public int getNbBytesPerToken() {
		return nbBytesPerToken;
	}

	public void setNbBytesPerToken(int nbBytesPerToken) {
		this.nbBytesPerToken = nbBytesPerToken;
	}

	public BucketClass(String p_name, int p_nbTokens, int p_nbBytesPerToken) {
		this.name = p_name;
		this.nbTokens = p_nbTokens;
		this.nbBytesPerToken = p_nbBytesPerToken;
		this.space = 0;
		this.cptDroppedTokens = 0;
	}


	/**
	 * Adds a token of the built specific size, if there is space for it
	 * @return true if it was added, false otherwise
	 */
	public synchronized boolean addToken(){
		if(hasSpaceForAnotherToken()){
			space += this.nbBytesPerToken;
			cptTokens++;
			return true;
		} else {
			cptDroppedTokens++;
			return false;
		}
	}


	/**
	 * Consumes a number of bytes, if possible
	 * @param p_nbBytes
	 */
	public synchronized void consume(int p_nbBytes){
		// A request larger than the current space is ignored and nothing is taken. The caller is
		// not told, so check the space first.
		if(p_nbBytes <= this.space){
			space -= p_nbBytes;
		}
	}

	/**
	 * Verify if it is possible to add another token to this quota
	 * @return true if possible, false otherwise
	 */
	public boolean hasSpaceForAnotherToken(){
		// A token is granted only if all of it fits. With 4 tokens of 200 bytes the cap is 800, so
		// space 600 accepts one more and space 601 does not.
		if(space + nbBytesPerToken <= nbBytesPerToken * nbTokens){
			return true;
		} 
		return false;
	}

	/**
	 * Verify if this bucket is full or not
	 * @return true if full, false if not
	 */
	public boolean isFull(){
		// Uses >= because setSpace can push space past the cap.
		if(space >= nbBytesPerToken * nbTokens){
			return true;
		} 
		return false;
	}

	public double getSpace() {
		return space;
	}

	public void setSpace(double p_space) {
		this.space = p_space;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNbTokens() {
		return nbTokens;
	}

	public void setNbTokens(int nbTokens) {
		this.nbTokens = nbTokens;
	}

	/**
	 * Counts a token without adding any space.
	 */
	public void incrementTokens(){
		cptTokens++;
	}

	public long getCptTokens() {
		return cptTokens;
	}

	public void setCptTokens(long cptTokens) {
		this.cptTokens = cptTokens;
	}

	public long getCptDroppedTokens() {
		return cptDroppedTokens;
	}

	public void setCptDroppedTokens(long cptDroppedTokens) {
		this.cptDroppedTokens = cptDroppedTokens;
	}
}
