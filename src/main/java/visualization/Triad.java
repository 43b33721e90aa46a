package visualization;

import java.util.ArrayList;

public class Triad
{
	private ArrayList<Atom> corners;

	// Builds a triad without registering it with its atoms.
	public Triad(Atom first, Atom second, Atom third, boolean trial)
	{
		corners = new ArrayList<Atom>(3);
		corners.add(first);
		corners.add(second);
		corners.add(third);
	}

	public Triad(Atom first, Atom second, Atom third)
	{
		corners = new ArrayList<Atom>(3);
		corners.add(first);
		corners.add(second);
		corners.add(third);

		// Registers this triad with each corner so the atoms can reach it; the trial constructor
		// skips this, so a trial triad stays invisible to its atoms.
		first.add(this);
		second.add(this);
		third.add(this);
	}

	// True when the other triad contains all of this triad's corners.
	public boolean identical(Triad another)
	{
		// Reference containment only; corner order is ignored, so rotated triads match.
		if (another.corners.contains(corners.get(0)) &&
			another.corners.contains(corners.get(1)) &&
			another.corners.contains(corners.get(2)))
			return true;
		return false;
	}
	
	// Returns the corner that is neither of the given atoms.
	public Atom not(Atom first, Atom second)
	{
		for(int i=0;  i<3; i++)
		{
			Atom trial = corners.get(i);
			if(trial != first && trial!= second)
				return trial;
		}
		// Reached only when every corner equals one of the given atoms.
		return null;
	}
}
