/*
 * Maps variable keys to fixed integer indices 0 to 72 and looks them up by name. The families t,
 * u, v, r and gh each take 14 consecutive indices: one first key (2t_0, 10u_0, 10v_0, r_0, gh_0),
 * then thirteen keys for 1000 down to 200. The keys tp_0, msl_0 and sp_0 end the table. Each
 * instance builds its own map in the constructor.
 */
package origo.weathi.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class _ListECMVars {
 
/**
 * A static list of 23 integers shared by all instances, fixed in ascending order.
 */
static  ArrayList<Integer> mapLevels = new ArrayList<>(Arrays.asList(67, 70, 73, 76, 79,	82, 85, 88, 91, 94,	96, 98, 100, 102, 104, 106, 108, 110, 112, 114,	116, 118, 120 ));

/**
 * LinkedHashMap keeps insertion order, so iterating it yields the keys in ascending index order.
 */
public LinkedHashMap<String, Integer> hashMapVars = new LinkedHashMap<String, Integer>();
	 
public _ListECMVars() {



hashMapVars.put("2t_0",0);
hashMapVars.put("t_1000",1);
hashMapVars.put("t_950",2);
hashMapVars.put("t_925",3);
hashMapVars.put("t_900",4);
hashMapVars.put("t_850",5);
hashMapVars.put("t_800",6);
hashMapVars.put("t_700",7);
hashMapVars.put("t_600",8);
hashMapVars.put("t_500",9);
hashMapVars.put("t_400",10);
hashMapVars.put("t_300",11);
hashMapVars.put("t_250",12);
hashMapVars.put("t_200",13);

// Index = 14 × family position + place in family; for example, u_850 is 14 × 1 + 5 = 19.
hashMapVars.put("10u_0",14);
hashMapVars.put("u_1000",15);
hashMapVars.put("u_950",16);
hashMapVars.put("u_925",17);
hashMapVars.put("u_900",18);
hashMapVars.put("u_850",19);
hashMapVars.put("u_800",20);
hashMapVars.put("u_700",21);
hashMapVars.put("u_600",22);
hashMapVars.put("u_500",23);
hashMapVars.put("u_400",24);
hashMapVars.put("u_300",25);
hashMapVars.put("u_250",26);
hashMapVars.put("u_200",27);

hashMapVars.put("10v_0",28);
hashMapVars.put("v_1000",29);
hashMapVars.put("v_950",30);
hashMapVars.put("v_925",31);
hashMapVars.put("v_900",32);
hashMapVars.put("v_850",33);
hashMapVars.put("v_800",34);
hashMapVars.put("v_700",35);
hashMapVars.put("v_600",36);
hashMapVars.put("v_500",37);
hashMapVars.put("v_400",38);
hashMapVars.put("v_300",39);
hashMapVars.put("v_250",40);
hashMapVars.put("v_200",41);

hashMapVars.put("r_0",42);
hashMapVars.put("r_1000",43);
hashMapVars.put("r_950",44);
hashMapVars.put("r_925",45);
hashMapVars.put("r_900",46);
hashMapVars.put("r_850",47);
hashMapVars.put("r_800",48);
hashMapVars.put("r_700",49);
hashMapVars.put("r_600",50);
hashMapVars.put("r_500",51);
hashMapVars.put("r_400",52);
hashMapVars.put("r_300",53);
hashMapVars.put("r_250",54);
hashMapVars.put("r_200",55);

hashMapVars.put("gh_0",56);
hashMapVars.put("gh_1000",57);
hashMapVars.put("gh_950",58);
hashMapVars.put("gh_925",59);
hashMapVars.put("gh_900",60);
hashMapVars.put("gh_850",61);
hashMapVars.put("gh_800",62);
hashMapVars.put("gh_700",63);
hashMapVars.put("gh_600",64);
hashMapVars.put("gh_500",65);
hashMapVars.put("gh_400",66);
hashMapVars.put("gh_300",67);
hashMapVars.put("gh_250",68);
hashMapVars.put("gh_200",69);

hashMapVars.put("tp_0",70);
hashMapVars.put("msl_0",71);
hashMapVars.put("sp_0",72);
}

/**
 * Returns 0 for any key not in the map, including null. Since 0 is also the index of 2t_0, the
 * result alone cannot tell a miss apart from that key.
 */
public int getIndex(String string) {
	if (hashMapVars.containsKey(string)) {
		return hashMapVars.get(string);
	} else {
		return 0;
	}
	
}

}
