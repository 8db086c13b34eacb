/*
 * Holds one parsed scheme: its levels keyed by level type and its components keyed by name. The
 * parser fills both maps, and matchLevel later picks the level that an identifier belongs to.
 */
package oracle.mgd.idcode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class Scheme {
    public static final int TYPE_STRING = 1;
    public static final int TYPE_NUMBER = 2;
    
    public String name;
    public String optionKey;

    /**
     * Keyed by Level.type. HashMap order is unspecified, so getLevels, getLevelTypes and
     * matchLevel see the levels in that order.
     */
    private HashMap levels;
    private HashMap components = new HashMap();
    
    public Scheme(String name, String optionKey) {
        this.name = name;
        this.optionKey = optionKey;
        levels = new HashMap();
    }
    
    public Iterator getLevels() {
        return this.levels.values().iterator();
    }
    
    public void addLevel(Level level) {
       levels.put(level.type, level); 
    }
    
    public Level getLevel(String type) {
       return (Level) levels.get(type);
    }
    
    public String getLevelTypes() {
        // Each type gets a leading comma and the first comma is then dropped, so types a and b
        // give "a,b", and no levels give "".
        String s = "";
        Iterator i = levels.keySet().iterator();
        while(i.hasNext())
          s += ("," + i.next());
        s = s.replaceFirst(",", "");
       return s;
    }
    
    public String getComponents() {
        int size = components.size();
        if(size == 0)
            return "";
        String[] names = new String[components.size()];
        int i = 0;
         
        Iterator it = components.keySet().iterator();
        while(it.hasNext())
            names[i++] = (String) it.next();
        
        // Sorting gives a fixed order despite the HashMap: components serial and gtin give
        // "gtin,serial".
        Arrays.sort(names);
        String s = names[0];
        for(int k = 1; k < names.length; k++)
            s += ("," + names[k]);
        return s;
    }
    
    public void addComponent(Component component) {
        // The first component added under a name is kept; only replaceComponent can change it.
        if(!components.keySet().contains(component.getName()))
            components.put(component.getName(), component);
    }
    
    public void replaceComponent(Component component) {
        components.remove(component.getName());
        components.put(component.getName(), component);
    }
    
    public Component getComponent(String name) {
        return (Component) components.get(name);
    }
      
    public Level matchLevel(String identifier, String parameterList) {
        HashMap map = IDCode.parseParameters(parameterList);
        // A scheme parameter naming another scheme rules this one out. Otherwise each level is
        // tried in hash order and the first match is returned, so when two levels both match,
        // which one is returned is unspecified.
        if(map.get("scheme") != null && !map.get("scheme").equals(name))
          return null;
      
        Iterator levelTypes = levels.keySet().iterator();
        while (levelTypes.hasNext()) {
            Level level = (Level)levels.get(levelTypes.next());
            if (level.matches(identifier)) {
                return level;
            }
        }

        return null;
    }
    
    public int levelCount() {
      return levels.size();
    }
}
