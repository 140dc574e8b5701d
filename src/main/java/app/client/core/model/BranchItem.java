package app.client.core.model;

/**
 * A branch of the school, as Get_Branches_Login lists it; the spinner shows its name.
 */
public class BranchItem
{

    public int id;
    public String name;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
