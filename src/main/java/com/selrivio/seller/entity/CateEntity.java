/*
 * Serializable record with an id, a name, a checked flag that starts false, and an index; toString
 * prints all but the index.
 */
package com.selrivio.seller.entity;

import java.io.Serializable;

public class CateEntity implements Serializable {
    public int id;
    public String name;
    public boolean isChecked = false;
    public int index;

    @Override
    public String toString() {
        return "\nCateEntity{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", isChecked=" + isChecked +
                '}';
    }
}
