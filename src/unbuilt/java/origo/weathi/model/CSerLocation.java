/*
 * Holds a serializable forecast for one named place. It keeps a list of 3-hour grids and a list of
 * days, and both are sized in allocation from the day count. The caller first fills the grids and
 * sets the date and surface height. It can then run the batch steps: setDaysDate for sun times,
 * setIzotermaO and setKKH_Dostupy for the derived heights of each grid, and createRealClouds to
 * group consecutive cloudy slots into cloud shapes for each layer.
 */
package origo.weathi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class CSerLocation implements Serializable {
	private static final long serialVersionUID = 3600930257232019122L;

	public CSerLocation(String _name, CSerLatLng _latLong, int _days) {
		setName(_name);
		allocation(_days);
	}

	/**
	 * Both loops are inclusive, so _days gives (_days+1)*8+1 grids and _days+1 days. For example,
	 * 2 days give 25 grids and 3 days.
	 */
	void allocation(int _days) {
		dayCount = _days;
		lstGridsBy3Hour = new ArrayList<CSerGridBy3Hour>();
		for (int i = 0; i <= (_days + 1) * 8; i++) {
			lstGridsBy3Hour.add(new CSerGridBy3Hour());
		}
		lstDays = new ArrayList<CSerDay>();
		for (int i = 0; i <= _days; i++) {
			lstDays.add(new CSerDay());
		}
	}

	/**
	 * Runs the same pass three times, for the high, mid and low layers. Each pass collects
	 * consecutive slots whose top is 1 or more into one CSerRealCloud. A slot with a top of 0
	 * closes the current run. A negative top neither opens nor closes a run, so a run continues
	 * across it. A run still open at the last slot gets no closing point.
	 */
	public void createRealClouds() {
		realCloudsH = new ArrayList<CSerRealCloud>();
		realCloudsM = new ArrayList<CSerRealCloud>();
		realCloudsL = new ArrayList<CSerRealCloud>();
		CSerRealCloud cloud = null;
		int counter = 0;
		for (int i = 0; i < (lstGridsBy3Hour.size()); i++) {
			// Only the high-layer pass updates maxCloadsAltitude, and because that value starts at
			// 8000, it changes only for tops above 8000.
			int act_ch = lstGridsBy3Hour.get(i).getCloads().getHigCloudTop();
			int button = lstGridsBy3Hour.get(i).getCloads().getHigCloudButton();
			int amo = lstGridsBy3Hour.get(i).getCloads().getCh();
			if (maxCloadsAltitude < act_ch)
				maxCloadsAltitude = act_ch;
			if (act_ch >= 1) {
				// The first slot of a run adds an opening point at x = i with amount 0, then every
				// slot adds a point at x = i+1. For example, tops 0, 500, 600, 0 give points at x
				// = 1, 2, 3, and then a closing point at x = 4 that carries 600.
				if (counter == 0) {
					counter++;
					cloud = new CSerRealCloud();
					realCloudsH.add(cloud);
					cloud.add(i + 1 - 1, act_ch, i, button, 0);
				}
				counter++;
				cloud.add(i + 1, act_ch, i, button, amo);
			}
			if (act_ch == 0) {
				// close the cloud with the previous slot's values before resetting
				if ((cloud != null) && (act_ch == 0) && (counter > 0)) {
					cloud.add(i + 1, lstGridsBy3Hour.get(i - 1).getCloads().getHigCloudTop(),
							i, lstGridsBy3Hour.get(i - 1).getCloads().getHigCloudButton(),
							0);
				}
				counter = 0;
			}
		}
		/**********************************************************************/
		counter = 0;
		for (int i = 0; i < (lstGridsBy3Hour.size()); i++) {
			int act_ch = lstGridsBy3Hour.get(i).getCloads().getMidCloudTop();
			int button = lstGridsBy3Hour.get(i).getCloads().getMidCloudButton();
			int amo = lstGridsBy3Hour.get(i).getCloads().getCm();
			if (act_ch >= 1) {
				if (counter == 0) {
					counter++;
					cloud = new CSerRealCloud();
					realCloudsM.add(cloud);
					cloud.add(i + 1 - 1, act_ch, i, button, 0);
				}
				counter++;
				cloud.add(i + 1, act_ch, i, button, amo);
			}
			if (act_ch == 0) {
				if ((cloud != null) && (act_ch == 0) && (counter > 0)) {
					cloud.add(i + 1, lstGridsBy3Hour.get(i - 1).getCloads().getMidCloudTop(),
							i, lstGridsBy3Hour.get(i - 1).getCloads().getMidCloudButton(),
							0);
				}
				counter = 0;
			}
		}
		/**********************************************************************/
		counter = 0;
		for (int i = 0; i < (lstGridsBy3Hour.size()); i++) {
			int act_ch = lstGridsBy3Hour.get(i).getCloads().getLowCloudTop();
			int button = lstGridsBy3Hour.get(i).getCloads().getLowCloudButton();
			int amo = lstGridsBy3Hour.get(i).getCloads().getCl();
			if (act_ch >= 1) {
				if (counter == 0) {
					counter++;
					cloud = new CSerRealCloud();
					realCloudsL.add(cloud);
					cloud.add(i + 1 - 1, act_ch, i, button, 0);
				}
				counter++;
				cloud.add(i + 1, act_ch, i, button, amo);
			}
			if (act_ch == 0) {
				if ((cloud != null) && (act_ch == 0) && (counter > 0)) {
					cloud.add(i + 1, lstGridsBy3Hour.get(i - 1).getCloads().getLowCloudTop(),
							i, lstGridsBy3Hour.get(i - 1).getCloads().getLowCloudButton(),
							0);
				}
				counter = 0;
			}
		}
	}

	public CSerDay getActualDay() {
		return actualDay;
	}

	public Date getDate() {
		return dateNomad;
	}

	public CSerDay getDay(int _index) {
		return lstDays.get(_index);
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<CSerGridBy3Hour> getLstGridsBy3Hour() {
		return lstGridsBy3Hour;
	}

	public int getMaxCloadsAltitude() {
		return maxCloadsAltitude;
	}

	public String getName() {
		return this.name;
	}

	public int getSurface() {
		return surface;
	}

	/**
	 * Stores and returns the same CSerDay. An index outside 0 to dayCount throws
	 * IndexOutOfBoundsException.
	 */
	public CSerDay setActualDay(int _idxActualDay) {
		return this.actualDay = getDay(_idxActualDay);
	}

	public void setDate(Date _dateNomad) {
		this.dateNomad = _dateNomad;
	}

	/**
	 * dateNomad must be set first. Only the first dayCount days are filled, so the extra day
	 * created by allocation keeps a null date. The offset i*24*60*60*1000 is int arithmetic, which
	 * stays in range only up to i = 24.
	 */
	public void setDaysDate(CSerLatLng _latLng) {
		for (int i = 0; i < dayCount; i++) {
			Date tmpDate = new Date();
			tmpDate.setTime(dateNomad.getTime() + i * 24 * 60 * 60 * 1000);
			lstDays.get(i).setDate(tmpDate);
			lstDays.get(i).setSun(_latLng);
			System.out.println(TAG + "Sun: day: Y" + (tmpDate.getYear() + 1900)
					+ " M:" + (tmpDate.getMonth() + 1) + " d:" + tmpDate.getDate()
					+ " h:" + tmpDate.getHours() + " m:" + tmpDate.getMinutes());

		}
	}

	public void setDescription(String _str) {
		this.description = _str;
	}

	public void setIzotermaO() {
		for (int i = 0; i < lstGridsBy3Hour.size(); i++) {
			lstGridsBy3Hour.get(i).setIzoterma0();
		}
	}

	/**
	 * Both steps start from the same surface height. setKkh and setDostupy do not read each
	 * other's results, so their order does not matter.
	 */
	public void setKKH_Dostupy() {
		for (int i = 0; i < lstGridsBy3Hour.size(); i++) {
			lstGridsBy3Hour.get(i).setKkh(getSurface());
			lstGridsBy3Hour.get(i).setDostupy(getSurface());
		}
	}

	public void setMaxCloadsAltitude(int maxCloadsAltitude) {
		this.maxCloadsAltitude = maxCloadsAltitude;
	}

	public void setName(String _name) {
		this.name = _name;
	}

	public void setSurface(int surface) {
		this.surface = surface;
	}

	private String TAG = "CSerLocation";
	public int dayCount = 8;
	public ArrayList<CSerRealCloud> realCloudsH = null;
	public ArrayList<CSerRealCloud> realCloudsM = null;
	public ArrayList<CSerRealCloud> realCloudsL = null;
	public String name = "";
	private String fileName = "";

	private String description = "";
	private int surface = 0;
	/**
	 * Starts at 8000 rather than 0, so createRealClouds can only raise it.
	 */
	private int maxCloadsAltitude = 8000;
	private CSerDay actualDay;
	public Date dateNomad;

	public ArrayList<CSerDay> lstDays;
	public ArrayList<CSerGridBy3Hour> lstGridsBy3Hour;

}
