/*
 * Holds a single serializable gust value, which stays 0 until setGust is called.
 */
package origo.weathi.model;

import java.io.Serializable;

public class CSerGust implements Serializable {
	private static final long serialVersionUID = -5985650938058752388L;
	private float gust = 0.0f;

	public float getGust() {
		return gust;
	}
	public void setGust(float gust) {
		this.gust = gust;
	}
}
