/**
 * Six long fields with no behaviour, all starting at zero.
 */
public class Counters {
	long first;
	long second;
	long third;
	long fourth;
	long fifth;
	long sixth;
}
