/*
 * Contract for objects set up through one no-argument initialize call.
 */
package org.zenbevex;

public interface Initializable {

    void initialize();

}
