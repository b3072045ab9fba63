/*
 * Reports detail loading progress as index of max and delivers each loaded name pair.
 */
package callbacks;

import app.config.NamePair;

public interface DetailsCallback extends SessionCallback{
	public void onDetailsProgress(int index, int max); 
	public void onDetailsLoaded(NamePair pair);
}
