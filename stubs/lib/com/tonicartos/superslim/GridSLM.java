/*
 * Stand-in for the GridSLM type (grid section layout manager) of the SuperSLiM section layout
 * library (com.tonicartos.superslim), which no registry here serves. The app only declares a
 * field of this type and uses nothing of it, so the type is all there is.
 */
package com.tonicartos.superslim;

public class GridSLM extends SectionLayoutManager {
}
