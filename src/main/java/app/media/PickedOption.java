/*
 * A string value paired with a selected flag that starts false.
 */
package app.media;

public class PickedOption {
    public String value;
    public boolean selected;

    public PickedOption(){
        this.selected = false;
    }
}
