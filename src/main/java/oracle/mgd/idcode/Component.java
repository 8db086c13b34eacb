package oracle.mgd.idcode;

/**
 * A named component of a scheme: a field or a parameter that its levels use. The type is null
 * until the parser has seen the field's character set.
 */
public class Component {
    public enum Type { STRING, NUMBER }

    private String name;
    private Type type;

    /**
     * The type stays null here; only the two-argument constructor sets one.
     */
    public Component(String name) {
        this(name, null);
    }

    public Component(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }
}
