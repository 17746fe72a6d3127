/*
 * Keeps the two latest values in a Pair, newest first, and predicts 0.8 × newest + 0.2 × previous,
 * with negatives raised to zero; 10 and 5 give 9.
 */
package smart_grid.util;

public class BasicPrediction {

    public static void addNewValue(Pair<Double, Double> lastValues, double newValue) {
        lastValues.setSecond(lastValues.getFirst());
        lastValues.setFirst(newValue);
    }
    
    public static double extrapolation(Pair<Double, Double> lastValues) {  
        double alpha1 = 0.8;
        double alpha2 = 0.2;

        double v1 = lastValues.getFirst();
        if (v1 < 0.0) {
            v1 = 0.0;
        }
        
        double v2 = lastValues.getSecond();
        if (v2 < 0.0) {
            v2 = 0.0;
        }
        
        return alpha1 * v1 + alpha2 * v2;
    }
}
