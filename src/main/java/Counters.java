/**
 * Plain holder of six long fields with no methods of its own.
 */
public class Counters {
	long x;
	long z;
	long y;
	long tilt;
	long tiltAxisX;
	long tiltAxisY;
}
