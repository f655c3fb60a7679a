/*
 * Package-private mutable holder for one int, lastDay, set by the constructor and changeable
 * through setLastDay.
 */
package eu.eldarix.fazilet.helper;

    class DayCouple {
        private int lastDay;

        public DayCouple(int lastDay) {
            this.lastDay = lastDay;
        }

        public int getLastDay() {
            return lastDay;
        }

        public void setLastDay(int lastDay) {
            this.lastDay = lastDay;
        }
    }
