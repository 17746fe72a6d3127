package smart_grid.util;

/*
 * Two values kept together, such as a key and its value.
 */
public class Pair<A, B> {
    private A first;
    private B second;

    public Pair(A p_first, B p_second) {
        first = p_first;
        second = p_second;
    }

    public A getFirst() {
        return first;
    }

    public void setFirst(A first) {
        this.first = first;
    }

    public B getSecond() {
        return second;
    }

    public void setSecond(B second) {
        this.second = second;
    }
}
