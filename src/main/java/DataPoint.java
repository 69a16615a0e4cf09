/**
 * Mutable point with double coordinates; setData overwrites both in place.
 */
public class DataPoint {

    //Each data point has a x and y coordinates  
    double x;
    double y;

    //constructor of the class  
    public DataPoint(double xp, double yp) {
        x = xp; //Creating a point with the x and y coordinates provided  
        y = yp;
    }

    //constructor of the class  
    public DataPoint() {
        x = 0; //Creating a point with x=0 and y=0  
        y = 0;
    }

    public void setData(double xp, double yp) {
        x = xp; //Setting the x and y coordinates provided  
        y = yp;
    }

}
