/*
 * Holds eleven Vakit slots for one day, each created empty by the constructor and reached at a
 * fixed index through the named getters, from getImsak at 0 to getKible at 10. getVakitler hands
 * out the internal array itself, so changes made through it change this object.
 */
package eu.eldarix.fazilet.model;

import java.util.Iterator;

public class DayPrayers {

    private Vakit[] vakitler = new Vakit[11];

    public DayPrayers() {
        for(int i = 0; i < 11; i++) {
            vakitler[i] = new Vakit();
        }
    }

    /**
     * Gives all eleven slots the same flag; it is package-private, so only code in this package
     * can call it.
     */
    void setAllExtreme(boolean extreme) {
        for(int i = 0; i < 11; i++) {
            vakitler[i].setExtreme(extreme);
        }
    }

    public Vakit getImsak() {
        return vakitler[0];
    }

    public Vakit getSabah() {
        return vakitler[1];
    }

    public Vakit getGunes() {
        return vakitler[2];
    }

    public Vakit getIsrak() {
        return vakitler[3];
    }

    public Vakit getOgle() {
        return vakitler[4];
    }

    public Vakit getIkindi() {
        return vakitler[5];
    }

    public Vakit getAksam() {
        return vakitler[6];
    }

    public Vakit getYatsi() {
        return vakitler[7];
    }

    public Vakit getAsani() {
        return vakitler[8];
    }

    public Vakit getIsani() {
        return vakitler[9];
    }

    public Vakit getKible() {
        return vakitler[10];
    }

    public Vakit[] getVakitler() {
        return vakitler;
    }

    /**
     * The returned iterator walks slots 0 through 9 in order; remove only steps the cursor back
     * and leaves the array untouched.
     */
    public Iterator<Vakit> iterator() {
        return new Iterator<Vakit>() {

            private int i = 0;

            @Override
            public boolean hasNext() {
                return i < 10;
            }

            @Override
            public Vakit next() {
                return vakitler[i++];
            }

            @Override
            public void remove() {
                if(i > 0) {
                    i--;
                }
            }
        };
    }
}
