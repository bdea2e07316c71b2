/*
 * Immutable holder for one animal name, set only through the constructor.
 */
package com.melvoria.kalainayam.Model;

public class AnimalNames {
    private String animalName;


    public AnimalNames(String animalName) {
        this.animalName = animalName;
    }

    public String getAnimalName() {
        return animalName;
    }
}
