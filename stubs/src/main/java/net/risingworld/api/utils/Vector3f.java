/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api.utils;

/**
 * Mutable 3D vector whose Local methods change this vector in place and return it; normalizing a
 * zero vector leaves it unchanged.
 */
public class Vector3f
{
	public float x, y, z;

	public Vector3f()
	{
	}

	public Vector3f(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3f(Vector3f v)
	{
		this(v.x, v.y, v.z);
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public float getZ()
	{
		return z;
	}

	public float distance(Vector3f v)
	{
		float dx = x - v.x, dy = y - v.y, dz = z - v.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public Vector3f subtractLocal(Vector3f v)
	{
		return addLocal(-v.x, -v.y, -v.z);
	}

	public Vector3f normalizeLocal()
	{
		float length = distance(new Vector3f());
		return length == 0 ? this : multLocal(1 / length);
	}

	public Vector3f multLocal(float f)
	{
		x *= f;
		y *= f;
		z *= f;
		return this;
	}

	public Vector3f addLocal(Vector3f v)
	{
		return addLocal(v.x, v.y, v.z);
	}

	public Vector3f addLocal(float dx, float dy, float dz)
	{
		x += dx;
		y += dy;
		z += dz;
		return this;
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
